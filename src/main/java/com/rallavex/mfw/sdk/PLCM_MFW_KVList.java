package com.rallavex.mfw.sdk;

/**
 * Key Value List
 */
public final class PLCM_MFW_KVList {
    /**
     * Handle of the native list. equals and hashCode compare only this value, so two wrappers over
     * one handle are equal.
     */
    protected int mKvHandle = 0;

    /**
     * Not public; instances come from calls such as mfwsdk.CreateKVList.
     */
    protected PLCM_MFW_KVList() {
    }

    ;

    /**
     * destroy a list
     */
    public native void Destroy();

    /**
     * set the value of a key
     */
    public native void SetValue(int key, String value);

    /**
     * get the value of a key
     */
    public native String GetValue(int key);

    /**
     * get all key of the kv list
     */
    public native int[] GetKeys();

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mKvHandle;
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PLCM_MFW_KVList other = (PLCM_MFW_KVList) obj;
        if (mKvHandle != other.mKvHandle)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PLCM_MFW_KVList [mKvHandle=" + mKvHandle + "]";
    }
}
