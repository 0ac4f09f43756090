/*
 * Plays a resource as a looping ringtone and later stops and frees it; the MediaPlayer from
 * beginToRing is the handle to pass to releaseRingtone, and null means nothing is playing.
 */
package com.zennevio.nst.movc.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.logging.Logger;

public final class RingUtils {
    private static final Logger LOGGER = Logger.getLogger(RingUtils.class
            .getName());

    public static MediaPlayer beginToRing(Context ctx, int musicResId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(ctx, musicResId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                LOGGER.severe(e.toString());
                // A player that failed to start is freed here, so the caller gets null rather than
                // a half-started instance.
                releaseRingtone(mediaPlayer);
                mediaPlayer = null;
            }
        }
        return mediaPlayer;
    }

    public static void releaseRingtone(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
