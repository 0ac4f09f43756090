/*
 * Vibrates the device once for the given number of milliseconds through the system vibrator
 * service; this needs the VIBRATE permission.
 */
package com.garnonia.mo.client.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动
 *
 */
public class ShockUtil {
    
    /**
    * @param context
    * @param milliseconds 震动毫秒数
    */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);  //震动毫秒数
        
    }
}
