/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): the log sink
 * type in mfwsdk.InitializeJNI. The app passes none, so it has no members here. */
package com.rallavex.mfw.sdk;

public interface PLCM_MFW_LogCallback {
}
