/*
 * Lets the image loader serve a fixed set of remote image URLs from bundled assets instead of the
 * network. A static map from exact URL to asset path is filled once in the static initializer.
 * incept tells the loader whether a URL is handled, and downloadUrlToStream then copies the mapped
 * asset into the loader's stream. URLs from two servers map onto the same four greetingcard
 * assets.
 */
package com.garnonia.mo.client.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.displayingbitmaps.util.DownloadFilter;
import com.android.displayingbitmaps.util.ImageWorker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class MoDownloadFilter implements DownloadFilter {
    /**
     * Keys must match the full URL string exactly, query included; nothing is normalized, so any
     * difference in encoding misses the entry.
     */
    private static final HashMap<String, String> urls = new HashMap<String, String>();

    static {
        add("http://files-stg.example:8080/getFileServlet?path=20141123%2F1342%2Fuser1%40mail.examplea1416721363196.jpg", "greetingcard/item1_larger.png");
        add("http://files-stg.example:8080/getFileServlet?path=20141123%2F1343%2Fuser1%40mail.examplea1416721419311.jpg", "greetingcard/item2_larger.png");
        add("http://files-stg.example:8080/getFileServlet?path=20141123%2F1344%2Fuser1%40mail.examplea1416721453215.jpg", "greetingcard/item3_larger.png");
        add("http://files-stg.example:8080/getFileServlet?path=20141123%2F1344%2Fuser1%40mail.examplea1416721477647.jpg", "greetingcard/item4_larger.png");

        add("http://files.example:8080/getFileServlet?path=20141121%2F1637%2Fuser2%40mail.examplea1416559037777.jpg", "greetingcard/item1_larger.png");
        add("http://files.example:8080/getFileServlet?path=20141121%2F1638%2Fuser2%40mail.examplea1416559117671.jpg", "greetingcard/item2_larger.png");
        add("http://files.example:8080/getFileServlet?path=20141121%2F1639%2Fuser2%40mail.examplea1416559154087.jpg", "greetingcard/item3_larger.png");
        add("http://files.example:8080/getFileServlet?path=20141121%2F1641%2Fuser2%40mail.examplea1416559273378.jpg", "greetingcard/item4_larger.png");
    }

    private static void add(String key, String val) {
        MoDownloadFilter.urls.put(key, val);
    }

    @Override
    public boolean incept(String url) {
        // Null or empty URLs are rejected before the lookup.
        return TextUtils.isEmpty(url) ? false : urls.containsKey(url);
    }

    @Override
    public boolean downloadUrlToStream(Context context, String urlString, OutputStream outputStream, ImageWorker.Callback callback) {
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            // Expects a URL that incept accepted, since only those have an asset path in the map.
            String localPathValue = urls.get(urlString);
            in = new BufferedInputStream(context.getAssets().open(localPathValue), 1024);
            // Closing out in the finally block flushes its buffer and also closes the caller's
            // outputStream.
            out = new BufferedOutputStream(outputStream, 1024);

            int b;
            byte[] bytes = new byte[1024];
            while ((b = in.read(bytes)) != -1) {
                out.write(bytes, 0, b);
            }

            // The finally block runs before this value is returned, so the last buffered bytes are
            // flushed when out is closed.
            return true;
        } catch (Exception e) {
            // Any failure while opening or copying the asset is logged and ends in false.
            Logging.w("", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }
        }

        return false;
    }

}
