/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): the size of a
 * video window. */
package com.rallavex.mfw.sdk;

public class PLCM_MFW_WndSize {
    private int mWidth;
    private int mHeight;

    public PLCM_MFW_WndSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return "PLCM_MFW_WndSize [" + mWidth + "x" + mHeight + "]";
    }
}
