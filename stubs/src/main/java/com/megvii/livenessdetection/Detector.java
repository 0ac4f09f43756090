/* Stand-in for the Megvii (Face++) liveness detection SDK (native, not on Maven).
 * Runs the liveness flow on the frames it is given. For each action it keeps the first frame with
 * a face as reference and compares later face frames with it: a blink changes the upper half of
 * the face only, an open mouth the lower half only, a head turn (yaw) or nod (pitch) shifts the
 * whole face sideways or up and down. Another action than the asked one fails (ACTIONBLEND),
 * as do frames that never change (NOTVIDEO) and an action not done within the timeout. The best
 * face frames are kept for getValidFrame(). */
package com.megvii.livenessdetection;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Detector {
    /** Brightness change (0-255) of a grid cell that counts as eyes or mouth moving. */
    private static final float PART_CHANGE = 25f;
    /** Largest head move looked for between two frames, in grid cells. */
    private static final int MAX_SHIFT = 3;
    private static final int STILL_FRAMES_NOT_VIDEO = 20;
    private static final int VALID_FRAMES = 3;

    public enum DetectionType {
        NONE, BLINK, MOUTH, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT, POS_PITCH, POS_PITCH_UP, POS_PITCH_DOWN, DONE
    }

    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT
    }

    public interface DetectionListener {
        void onDetectionFailed(DetectionFailedType type);

        /** The asked action was done in frame; returns the next action, DONE to finish. */
        DetectionType onDetectionSuccess(DetectionFrame frame);

        /** timeout: milliseconds left for the current action. */
        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private final DetectionConfig config;
    private DetectionListener listener;
    private boolean ready;
    private DetectionType type = DetectionType.NONE;
    private long actionStart;
    private DetectionFrame reference;
    private DetectionFrame previous;
    private int stillFrames;
    private final List<DetectionFrame> validFrames = new ArrayList<DetectionFrame>();

    public Detector(DetectionConfig config) {
        this.config = config;
    }

    /** False when there is no model to work with. */
    public boolean init(Context context, byte[] model, String apiKey) {
        // context and apiKey are ignored and any non-empty model array is accepted, while the SDK
        // loads the model in its native library.
        ready = model != null && model.length > 0;
        reset();
        return ready;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void reset() {
        validFrames.clear();
        previous = null;
        stillFrames = 0;
        changeDetectionType(DetectionType.NONE);
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
        reference = null;
        actionStart = SystemClock.uptimeMillis();
    }

    public void release() {
        ready = false;
        listener = null;
        validFrames.clear();
    }

    /** Best face frames so far, best first. */
    public List<DetectionFrame> getValidFrame() {
        return new ArrayList<DetectionFrame>(validFrames);
    }

    /** Looks at one NV21 frame; rotation turns it upright (degrees clockwise). */
    public boolean doDetection(byte[] data, int width, int height, int rotation) {
        if (!ready || listener == null || type == DetectionType.DONE || data == null
                || data.length < width * height) {
            return false;
        }
        DetectionFrame frame = new DetectionFrame(data, width, height, rotation);
        stillFrames = previous != null && Arrays.equals(previous.grid, frame.grid) ? stillFrames + 1 : 0;
        previous = frame;
        if (frame.hasFace()) {
            keepValid(frame);
        }
        if (type == DetectionType.NONE) {
            listener.onFrameDetected(config.timeout, frame);
            return true;
        }
        long left = config.timeout - (SystemClock.uptimeMillis() - actionStart);
        if (stillFrames >= STILL_FRAMES_NOT_VIDEO) {
            fail(DetectionFailedType.NOTVIDEO);
            return true;
        }
        if (left <= 0) {
            fail(DetectionFailedType.TIMEOUT);
            return true;
        }
        if (frame.hasFace()) {
            if (reference == null) {
                reference = frame;
            } else {
                int result = compare(reference, frame);
                if (result > 0) {
                    DetectionType next = listener.onDetectionSuccess(frame);
                    changeDetectionType(next == null ? DetectionType.DONE : next);
                    return true;
                } else if (result < 0) {
                    fail(DetectionFailedType.ACTIONBLEND);
                    return true;
                }
            }
        }
        listener.onFrameDetected(left, frame);
        return true;
    }

    private void fail(DetectionFailedType failedType) {
        type = DetectionType.DONE;
        listener.onDetectionFailed(failedType);
    }

    private void keepValid(DetectionFrame frame) {
        int i = 0;
        while (i < validFrames.size() && validFrames.get(i).getFaceQuality() >= frame.getFaceQuality()) {
            i++;
        }
        if (i < VALID_FRAMES) {
            // the camera may reuse its buffer
            validFrames.add(i, frame.copy());
            if (validFrames.size() > VALID_FRAMES) {
                validFrames.remove(VALID_FRAMES);
            }
        }
    }

    /**
     * 1 if the asked action happened between ref and now, -1 if another one did, else 0. A head
     * move shifts the whole face: the grid shift that matches ref best tells it. Eyes or mouth
     * change one half of the face in place.
     */
    private int compare(DetectionFrame ref, DetectionFrame now) {
        int bestX = 0;
        int bestY = 0;
        float still = difference(ref, now, 0, 0);
        float best = still;
        for (int sy = -MAX_SHIFT; sy <= MAX_SHIFT; sy++) {
            for (int sx = -MAX_SHIFT; sx <= MAX_SHIFT; sx++) {
                float d = difference(ref, now, sx, sy);
                if (d < best) {
                    best = d;
                    bestX = sx;
                    bestY = sy;
                }
            }
        }
        boolean moved = best < still * 0.7f;
        boolean yaw = moved && bestX != 0;
        boolean pitch = moved && bestY != 0;
        boolean headMoved = yaw || pitch;
        float upper = largestChange(ref, now, 0, DetectionFrame.GRID / 2);
        float lower = largestChange(ref, now, DetectionFrame.GRID / 2, DetectionFrame.GRID);
        switch (type) {
            case BLINK:
                return headMoved ? -1 : upper >= PART_CHANGE && lower < PART_CHANGE ? 1 : 0;
            case MOUTH:
                return headMoved ? -1 : lower >= PART_CHANGE && upper < PART_CHANGE ? 1 : 0;
            case POS_YAW:
                return yaw ? 1 : pitch ? -1 : 0;
            case POS_YAW_LEFT:
                return yaw && bestX < 0 ? 1 : headMoved ? -1 : 0;
            case POS_YAW_RIGHT:
                return yaw && bestX > 0 ? 1 : headMoved ? -1 : 0;
            case POS_PITCH:
                return pitch ? 1 : yaw ? -1 : 0;
            case POS_PITCH_UP:
                return pitch && bestY < 0 ? 1 : headMoved ? -1 : 0;
            case POS_PITCH_DOWN:
                return pitch && bestY > 0 ? 1 : headMoved ? -1 : 0;
            default:
                return 0;
        }
    }

    /** Largest brightness change of a cell in rows fromRow..toRow. */
    private static float largestChange(DetectionFrame ref, DetectionFrame now, int fromRow, int toRow) {
        float largest = 0;
        for (int i = fromRow * DetectionFrame.GRID; i < toRow * DetectionFrame.GRID; i++) {
            largest = Math.max(largest, Math.abs(now.grid[i] - ref.grid[i]));
        }
        return largest;
    }

    /** Mean brightness difference of now and ref moved by sx,sy cells. */
    private static float difference(DetectionFrame ref, DetectionFrame now, int sx, int sy) {
        int n = DetectionFrame.GRID;
        float sum = 0;
        int count = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int rx = x - sx;
                int ry = y - sy;
                if (rx >= 0 && rx < n && ry >= 0 && ry < n) {
                    sum += Math.abs(now.grid[y * n + x] - ref.grid[ry * n + rx]);
                    count++;
                }
            }
        }
        return count == 0 ? Float.MAX_VALUE : sum / count;
    }
}
