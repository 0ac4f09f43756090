/*
 * Robolectric shadow that makes GeolocationPermissions.getInstance() return one instance, built by
 * reflection through the class's own constructor on the first call and returned on every later
 * call.
 */
package com.garnonia.mo.client.shadows;

import android.webkit.GeolocationPermissions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host has no WebView provider, so GeolocationPermissions.getInstance() throws there. Here the
 * framework's base class answers, whose methods do nothing (LoginStatusProxy.clearCache calls
 * clearAll).
 */
@Implements(GeolocationPermissions.class)
public class ShadowGeolocationPermissions {

    /**
     * Static, so the object lives as long as the shadow class does; the synchronized getter keeps
     * two concurrent first calls from building two.
     */
    private static GeolocationPermissions instance;

    @Implementation
    protected static synchronized GeolocationPermissions getInstance() {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(GeolocationPermissions.class);
        }
        return instance;
    }
}
