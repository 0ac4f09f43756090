/* Stand-in for the Tingyun (NetworkBench) APM agent (not on Maven): the agent times the calls it
 * wraps; here they are passed on unchanged and nothing is measured. */
package com.networkbench.agent.impl.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.net.URLConnection;

public final class NBSInstrumentation {
    private NBSInstrumentation() {
    }

    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request) throws IOException {
        return httpClient.execute(request);
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
