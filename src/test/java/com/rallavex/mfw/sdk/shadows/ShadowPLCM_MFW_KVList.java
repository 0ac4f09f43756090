/*
 * Robolectric shadow that keeps a key-value list's entries in the map MfwNatives holds for the
 * real list object. SetValue and GetValue go straight to that map, Destroy hands the list to
 * MfwNatives.destroy, and GetKeys copies the keys out as an int array.
 */
package com.rallavex.mfw.sdk.shadows;

import com.rallavex.mfw.sdk.MfwNatives;
import com.rallavex.mfw.sdk.PLCM_MFW_KVList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Answers the natives of the SDK's PLCM_MFW_KVList on the host from the map the core stand-in keeps
 * for the list in MfwNatives.
 */
@Implements(value = PLCM_MFW_KVList.class, isInAndroidSdk = false)
public class ShadowPLCM_MFW_KVList {

    @RealObject
    private PLCM_MFW_KVList realList;

    @Implementation
    protected void Destroy() {
        MfwNatives.destroy(realList);
    }

    @Implementation
    protected void SetValue(int key, String value) {
        MfwNatives.values(realList).put(key, value);
    }

    @Implementation
    protected String GetValue(int key) {
        // Returns null for a key that was never set, as Map.get does.
        return MfwNatives.values(realList).get(key);
    }

    @Implementation
    protected int[] GetKeys() {
        Map<Integer, String> values = MfwNatives.values(realList);
        List<Integer> keys;
        // The keys are copied while holding the map's lock, so other code that synchronizes on the
        // same map cannot change it during the copy. The int array is then filled outside the
        // lock, in the key set's iteration order.
        synchronized (values) {
            keys = new ArrayList<Integer>(values.keySet());
        }
        int[] result = new int[keys.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = keys.get(i);
        }
        return result;
    }
}
