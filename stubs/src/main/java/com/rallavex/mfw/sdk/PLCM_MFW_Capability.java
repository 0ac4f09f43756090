/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): the capability
 * type in the mfwsdk capability methods, which the app never calls, so it has no members here. */
package com.rallavex.mfw.sdk;

public class PLCM_MFW_Capability {
}
