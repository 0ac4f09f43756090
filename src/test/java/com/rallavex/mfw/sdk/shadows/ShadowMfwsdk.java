/*
 * Robolectric shadow that replaces the static initializer of the class named in the annotation
 * with an empty one, so loading that class on the host runs nothing from its static block; its
 * other methods are not shadowed and run unchanged.
 */
package com.rallavex.mfw.sdk.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Skips the static block of the SDK's mfwsdk, which loads the SDK's native libraries (not available).
 * The core stand-in (stubs: PLCM_MFW_CoreHandle extends mfwsdk) answers in Java the natives the app
 * reaches; mfwsdk's own Java methods (EnumerateDevices, SetVideoDevice, SetVideoRotationAngle) run as
 * they are.
 */
@Implements(className = "com.rallavex.mfw.sdk.mfwsdk", isInAndroidSdk = false)
public class ShadowMfwsdk {

    /**
     * Left empty, so nothing in the original static block runs, including any static field
     * assignments made there.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
