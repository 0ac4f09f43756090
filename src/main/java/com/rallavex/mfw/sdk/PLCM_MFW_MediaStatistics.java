/*
 * Holds one set of media statistics as an array of strings, and each named getter reads the slot
 * at its MediaItem constant's ordinal. strResource supplies a display name for the same index. The
 * class has no setters, so the slot count is fixed by the constructor and values not assigned
 * elsewhere read as null. getCount and getName describe the 26 known items statically, while
 * getValue reads by index from the instance, so callers can walk both in one loop. Equality and
 * hashing compare the array contents element by element.
 */
package com.rallavex.mfw.sdk;

import java.util.Arrays;

/**
 * Media statistics
 */


public final class PLCM_MFW_MediaStatistics {

    /**
     * Declaration order is the storage layout: a constant's ordinal is its index in the values
     * array and in strResource, so inserting or reordering constants shifts every getter and every
     * name.
     */
    enum MediaItem {
        channelName,
        strParticipantName,
        remoteSystemId,
        callRate,
        packetsLost,
        packetLoss,
        videoProtocol,
        videoRate,
        videoRateUsed,
        videoFrameRate,
        videoPacketsLost,
        videoJitter,
        videoFormat,
        errorConcealment,
        audioProtocol,
        audioRate,
        audioPacketsLost,
        audioJitter,
        audioEncrypt,
        videoEncrypt,
        feccEncrypt,
        audioReceivedPacket,
        roundTripTime,
        fullIntraFrameRequest,
        intraFrameSent,
        packetsCount,
    }

    /**
     * Names must be listed in the same order as MediaItem, 26 entries in all; index 1 is shown as
     * "ParticipantName" while the matching constant is strParticipantName.
     */
    final static String[] strResource =
            {"channelName",
                    "ParticipantName",
                    "remoteSystemId",
                    "callRate",
                    "packetsLost",
                    "packetLoss",
                    "videoProtocol",
                    "videoRate",
                    "videoRateUsed",
                    "videoFrameRate",
                    "videoPacketsLost",
                    "videoJitter",
                    "videoFormat",
                    "errorConcealment",
                    "audioProtocol",
                    "audioRate",
                    "audioPacketsLost",
                    "audioJitter",
                    "audioEncrypt",
                    "videoEncrypt",
                    "feccEncrypt",
                    "audioReceivedPacket",
                    "roundTripTime",
                    "fullIntraFrameRequest",
                    "intraFrameSent",
                    "packetsCount"
            };

    String[] mStatictis;

    /**
     * itemCount sets the array length, and the named getters assume it is at least 26; with
     * itemCount 10, for example, getPacketsCount indexes slot 25 and throws
     * ArrayIndexOutOfBoundsException.
     */
    public PLCM_MFW_MediaStatistics(int itemCount) {
        mStatictis = new String[itemCount];
    }

    /**
     * get Resource Count
     *
     * @return count
     */
    public static int getCount() {
        return strResource.length;
    }

    /**
     * get Resource Name
     *
     * @param nIndex
     * @return name
     */
    public static String getName(int nIndex) {
        // Only indexes at or past the end give "Invalid", so getName(26) returns "Invalid", while
        // a negative index reaches the array lookup and throws.
        if (nIndex >= strResource.length)
            return "Invalid";

        return strResource[nIndex];
    }

    public String getValue(int nIndex) {
        // The bound is this instance's array length, not getCount; with itemCount 30, indexes 26
        // to 29 return values for which getName answers "Invalid".
        if (nIndex >= mStatictis.length)
            return "Invalid";

        return mStatictis[nIndex];
    }

    public String getChannelName() {
        // The named getters do no bounds check and return null for a slot that was never filled.
        return mStatictis[MediaItem.channelName
                .ordinal()];
    }

    ;

    public String getStrParticipantName() {
        return mStatictis[MediaItem.strParticipantName
                .ordinal()];
    }

    ;

    public String getRemoteSystemId() {
        return mStatictis[MediaItem.remoteSystemId
                .ordinal()];
    }

    ;

    public String getCallRate() {
        return mStatictis[MediaItem.callRate
                .ordinal()];
    }

    ;

    public String getPacketsLost() {
        return mStatictis[MediaItem.packetsLost
                .ordinal()];
    }

    ;

    public String getPacketLoss() {
        return mStatictis[MediaItem.packetLoss
                .ordinal()];
    }

    ;

    public String getVideoProtocol() {
        return mStatictis[MediaItem.videoProtocol
                .ordinal()];
    }

    ;

    public String getVideoRate() {
        return mStatictis[MediaItem.videoRate
                .ordinal()];
    }

    ;

    public String getVideoRateUsed() {
        return mStatictis[MediaItem.videoRateUsed
                .ordinal()];
    }

    ;

    public String getVideoFrameRate() {
        return mStatictis[MediaItem.videoFrameRate
                .ordinal()];
    }

    ;

    public String getVideoPacketsLost() {
        return mStatictis[MediaItem.videoPacketsLost
                .ordinal()];
    }

    ;

    public String getVideoJitter() {
        return mStatictis[MediaItem.videoJitter
                .ordinal()];
    }

    ;

    public String getVideoFormat() {
        return mStatictis[MediaItem.videoFormat
                .ordinal()];
    }

    ;

    public String getErrorConcealment() {
        return mStatictis[MediaItem.errorConcealment
                .ordinal()];
    }

    ;

    public String getAudioProtocol() {
        return mStatictis[MediaItem.audioProtocol
                .ordinal()];
    }

    ;

    public String getAudioRate() {
        return mStatictis[MediaItem.audioRate
                .ordinal()];
    }

    ;

    public String getAudioPacketsLost() {
        return mStatictis[MediaItem.audioPacketsLost
                .ordinal()];
    }

    ;

    public String getAudioJitter() {
        return mStatictis[MediaItem.audioJitter
                .ordinal()];
    }

    ;

    public String getAudioEncrypt() {
        return mStatictis[MediaItem.audioEncrypt
                .ordinal()];
    }

    ;

    public String getVideoEncrypt() {
        return mStatictis[MediaItem.videoEncrypt
                .ordinal()];
    }

    ;

    public String getFeccEncrypt() {
        return mStatictis[MediaItem.feccEncrypt
                .ordinal()];
    }

    ;

    public String getAudioReceivedPacket() {
        return mStatictis[MediaItem.audioReceivedPacket
                .ordinal()];
    }

    ;

    public String getRoundTripTime() {
        return mStatictis[MediaItem.roundTripTime
                .ordinal()];
    }

    ;

    public String getFullIntraFrameRequest() {
        return mStatictis[MediaItem.fullIntraFrameRequest
                .ordinal()];
    }

    ;

    public String getIntraFrameSent() {
        return mStatictis[MediaItem.intraFrameSent
                .ordinal()];
    }

    ;

    public String getPacketsCount() {
        return mStatictis[MediaItem.packetsCount
                .ordinal()];
    }

    ;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Arrays.hashCode hashes the contents, consistent with the content comparison in equals,
        // so equal statistics give equal hash codes.
        result = prime * result + Arrays.hashCode(mStatictis);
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
        PLCM_MFW_MediaStatistics other = (PLCM_MFW_MediaStatistics) obj;
        // Arrays.equals compares element by element, so arrays of different lengths are unequal
        // even when every value in the shorter one matches.
        if (!Arrays.equals(mStatictis, other.mStatictis))
            return false;
        return true;
    }


    @Override
    public String toString() {
        return "PLCM_MFW_MediaStatistics [mStatictis="
                + Arrays.toString(mStatictis) + "]";
    }
}
