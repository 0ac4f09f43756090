/*
 * Plays a ring tone from an app asset through one MediaPlayer at a time, restarts it after a pause
 * by posting to the main looper, and reads or sets the music stream volume through AudioManager.
 * Video calls go to the core handle, and its return code is passed back unchanged. startRing
 * always calls stopRing first, so a new tone replaces the old one and a replay still queued for
 * the old player is dropped.
 */
package com.zennevio.nst.movc;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_DeviceInfo;

/**
 * Devices around a call: the ring tone, the speaker volume (STREAM_MUSIC, as the call screens use) and
 * the camera.
 */
public class MDevice {
    private static final String TAG = MDevice.class.getSimpleName();

    private PLCM_MFW_CoreHandle mCore;
    private MediaPlayer mRing;
    /**
     * Bound to the main looper, so a replay always runs on the main thread, whatever thread called
     * startRing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Restarts whatever player mRing holds when it runs; after stopRing that is null and nothing
     * plays.
     */
    private Runnable mReplay = new Runnable() {
        @Override
        public void run() {
            if (mRing != null) {
                mRing.start();
            }
        }
    };

    public MDevice(PLCM_MFW_CoreHandle core) {
        mCore = core;
    }

    /**
     * Plays an asset; with loop it starts again pauseMs after each end.
     */
    public void startRing(AssetManager assets, String assetPath, boolean loop, final int pauseMs) {
        stopRing();
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = assets.openFd(assetPath);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Without loop no listener is set, so the tone plays once and the player stays held in
            // mRing until stopRing releases it.
            if (loop) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each end schedules one restart: with pauseMs 2000 there are two seconds
                        // of silence between plays; with 0 it restarts on the next turn of the
                        // main loop.
                        mHandler.postDelayed(mReplay, pauseMs);
                    }
                });
            }
            player.prepare();
            player.start();
            // Set only after start succeeds; on any failure mRing stays null, as stopRing above
            // left it.
            mRing = player;
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + assetPath + ": " + e);
            player.release();
        }
    }

    public void stopRing() {
        // Cancels a replay that is still waiting out its pause.
        mHandler.removeCallbacks(mReplay);
        if (mRing != null) {
            mRing.stop();
            mRing.release();
            mRing = null;
        }
    }

    /**
     * @return the current speaker volume
     */
    public int getSpeakerVolume(Context context, Integer errNum) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int setSpeakerVolume(Context context, int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0: the volume changes without showing the system's volume panel or playing a
        // sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        return 0;
    }

    public int muteLocalVideo(boolean muted) {
        return mCore.MuteLocalVideo(muted);
    }

    public int switchCamera(PLCM_MFW_DeviceInfo device) {
        return mCore.SetVideoDevice(device.getDeviceHandle());
    }
}
