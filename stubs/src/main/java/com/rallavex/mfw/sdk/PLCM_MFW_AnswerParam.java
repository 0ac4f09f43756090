/* Stand-in for the Rallavex MFW video-call SDK (native library, not on any Maven registry): the extra
 * answer parameters type in mfwsdk.AnswerCall. The app passes none, so it has no members here. */
package com.rallavex.mfw.sdk;

public class PLCM_MFW_AnswerParam {
}
