/*
 * Subclass chosen by Notifier.Factory on API level 16 and above; it inherits every behaviour from
 * IcsNotifier unchanged.
 */
package com.garnonia.mo.client;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class JellyBeanNotifier extends IcsNotifier
{

}
