/* Stand-in for the Tingyun (NetworkBench) APM agent (not on Maven): the agent counts started
 * activities to tell foreground from background; nothing is reported here. */
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
    private static final NBSApplicationStateMonitor instance = new NBSApplicationStateMonitor();

    private NBSApplicationStateMonitor() {
    }

    public static NBSApplicationStateMonitor getInstance() {
        return instance;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
