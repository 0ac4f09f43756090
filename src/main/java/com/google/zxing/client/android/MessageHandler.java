/*
 * Defines a shared log tag and seven distinct integer message codes, 0 through 6; interface fields
 * are implicitly public, static and final.
 */
package com.google.zxing.client.android;

public interface MessageHandler {

    static final String TAG = "MoZxing";

    static final int MSG_DECODE_SUCCEEDED = 0;
    static final int MSG_RESTART_PREVIEW = 1;

    static final int MSG_DECODE_FAILED = 2;

    static final int MSG_RETURN_SCAN_RESULT = 3;

    static final int MSG_LAUNCH_PRODUCT_QUERY = 4;
    static final int MSG_QUIT = 5;
    static final int MSG_DECODE = 6;
}
