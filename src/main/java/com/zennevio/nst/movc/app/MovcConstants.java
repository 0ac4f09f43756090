/*
 * Fixed strings: a version, the model name used in SIP, and a folder path under external storage
 * ending in a separator.
 */
package com.zennevio.nst.movc.app;

import android.os.Environment;

import java.io.File;

public class MovcConstants {

    public final static String MOVC_VERSION = "1.0.1";

    public final static String MODEL_NAME_IN_SIP = "MOVC_android";

    public final static String APP_PATH = Environment.getExternalStorageDirectory() + File.separator
            + "MOVC" + File.separator;

}
