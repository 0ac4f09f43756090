/* Stand-in for the Megvii (Face++) liveness detection SDK (native, not on Maven). */
package com.megvii.livenessdetection;

public class FaceInfo {
    /** 0-100: how sharp the face area is. */
    public float faceQuality;

    FaceInfo(float faceQuality) {
        this.faceQuality = faceQuality;
    }
}
