/*
 * Mutable value pair of a stream type and a stream ID, compared and hashed by both fields.
 */
package com.rallavex.mfw.sdk;

public final class PLCM_MFW_StreamInfo {
    private int mStreamType;
    private int mStreamID;

    public PLCM_MFW_StreamInfo(int type, int streamid) {
        mStreamType = type;
        mStreamID = streamid;
    }


    /**
     * @return the mStreamType
     */
    public int getStreamType() {
        return mStreamType;
    }


    /**
     * @param mStreamType the mStreamType to set
     */
    public void setStreamType(int mStreamType) {
        // Both setters change fields that hashCode reads, so an instance should not be mutated
        // while it is a key in a hash-based collection, or it can no longer be found there.
        this.mStreamType = mStreamType;
    }


    /**
     * @return the mStreamID
     */
    public int getStreamID() {
        return mStreamID;
    }


    /**
     * @param mStreamID the mStreamID to set
     */
    public void setStreamID(int mStreamID) {
        this.mStreamID = mStreamID;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The ID is mixed in before the type. For type 2 and ID 5 the result goes 1, then 31 + 5 =
        // 36, then 31 * 36 + 2 = 1118, so swapping the two values changes the hash.
        result = prime * result + mStreamID;
        result = prime * result + mStreamType;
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
        PLCM_MFW_StreamInfo other = (PLCM_MFW_StreamInfo) obj;
        if (mStreamID != other.mStreamID)
            return false;
        if (mStreamType != other.mStreamType)
            return false;
        return true;
    }


    @Override
    public String toString() {
        return "PLCM_MFW_StreamInfo [mStreamType=" + mStreamType + ", mStreamID=" + mStreamID + "]";
    }
}
