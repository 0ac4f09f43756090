/*
 * Replaces the camera in Robolectric so face screens receive synthetic preview frames.
 * startPreview remembers the camera that began previewing, and show draws a face at that camera's
 * preview size and passes the frame to its preview callback. action turns a screen's prompt text
 * into one of the action codes. Face.frame paints luminance for wall, head, hair, eyes and mouth,
 * moving or reshaping parts for the action asked. show must come after a preview has started,
 * since it reads the static camera.
 */
package com.garnonia.mo.client.face;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import android.hardware.Camera;

/**
 * The device's camera in front of a face (a shadow of android.hardware.Camera): the previewing camera hands its
 * callback NV21 frames of a face that holds still or does an action.
 */
@Implements(Camera.class)
public class FaceCamera extends ShadowCamera {

    public static final int STILL = 0, BLINK = 1, MOUTH = 2, NOD = 3, SHAKE = 4;

    /** The user's face, and another person's, in front of a lighter wall. */
    public static final Face ME = new Face(70, 170, 90), OTHER = new Face(210, 120, 30);

    /**
     * Static and shared by every test in the JVM: the last camera to start a preview, never
     * cleared here.
     */
    private static FaceCamera previewing;

    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = this;
    }

    public static void show(Face face, int action) {
        Camera.Size s = previewing.getParameters().getPreviewSize();
        previewing.invokePreviewCallback(face.frame(s.width, s.height, action));
    }

    /** The action a face screen asks for by its text. */
    public static int action(String asked) {
        // The list order matches STILL to SHAKE, so a known prompt returns its code and an empty
        // prompt gives STILL; unknown text gives -1, which frame draws as an unmoved face with the
        // weaker texture.
        return Arrays.asList("", "眨眼", "张嘴", "缓慢点头", "左右摇头").indexOf(asked);
    }

    /**
     * Skin on a wall, hair, eyes, mouth, and fine texture while still (moving blurs it). The sensor is turned: the
     * upright face's x runs down the frame and its top is at the frame's right.
     */
    public static class Face {
        final int wall, skin, hair;

        Face(int wall, int skin, int hair) {
            this.wall = wall;
            this.skin = skin;
            this.hair = hair;
        }

        byte[] frame(int w, int h, int action) {
            // NV21 layout: a Y plane of w*h bytes, then interleaved chroma of w*h/2; 128 makes the
            // chroma neutral, and only the Y plane is painted below.
            byte[] f = new byte[w * h * 3 / 2];
            Arrays.fill(f, (byte) 128);
            // The head spans 60% of the shorter side and NOD or SHAKE shift it by an eighth of
            // that; a 640x480 preview gives side 288 and a move of 36 pixels.
            double side = Math.min(w, h) * 0.6, move = side / 8;
            int texture = action == STILL ? 10 : 4;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // u comes from y and v from x because the sensor is turned, so SHAKE shifts
                    // the face along the frame's height and NOD along its width.
                    double u = (y - h / 2 - (action == SHAKE ? move : 0)) / side;
                    double v = (w / 2 - x - (action == NOD ? move : 0)) / side;
                    int l = wall;
                    if (in(u, v, 0, 0, 0.36, 0.45)) {
                        // Hair covers the part of the head ellipse with v below -0.2, the top of
                        // the upright face.
                        l = v < -0.2 ? hair : skin;
                        if (action != BLINK && (in(u, v, -0.15, -0.1, 0.07, 0.04) || in(u, v, 0.15, -0.1, 0.07, 0.04))) {
                            l = 45;
                        }
                        if (in(u, v, 0, 0.22, 0.12, action == MOUTH ? 0.09 : 0.03)) {
                            l = 60;
                        }
                    }
                    // The texture alternates in a checker pattern, so a skin level of 170 becomes
                    // 180 or 160 when still; the face levels of 30 to 210 keep every result within
                    // a byte.
                    l += ((x + (y >> 1)) & 1) == 0 ? texture : -texture;
                    f[y * w + x] = (byte) l;
                }
            }
            return f;
        }

        private static boolean in(double u, double v, double x, double y, double rx, double ry) {
            return (u - x) * (u - x) / (rx * rx) + (v - y) * (v - y) / (ry * ry) <= 1;
        }
    }
}
