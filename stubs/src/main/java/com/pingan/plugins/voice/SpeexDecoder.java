/* Stand-in for the Speex voice plugin (native Speex codec, not on Maven): plays a recording made
 * by the stand-in SpeexRecorder (WAV, 16-bit PCM) through android.media.AudioTrack, returning when
 * it has been played or the thread is interrupted. */
package com.pingan.plugins.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SpeexDecoder {

    public void decode(File file) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        AudioTrack track = null;
        try {
            WavFile wav = WavFile.read(in);
            int channelConfig = wav.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int minBuffer = AudioTrack.getMinBufferSize(wav.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, wav.sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
            track.play();
            byte[] buffer = new byte[4096];
            // the data runs to the file's end: a copy read while the recorder was still writing can
            // hold a last chunk that the header it read first does not count
            int played = 0;
            int n;
            while (!Thread.currentThread().isInterrupted() && (n = in.read(buffer)) > 0) {
                track.write(buffer, 0, n);
                played += n;
            }
            // let the end of the sound play out, for at most its own length
            int frames = played / (2 * Math.max(1, wav.channels));
            long until = System.nanoTime() / 1000000 + frames * 1000L / wav.sampleRate + 500;
            while (track.getPlaybackHeadPosition() < frames && System.nanoTime() / 1000000 < until
                    && !Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } finally {
            if (track != null) {
                track.stop();
                track.release();
            }
            in.close();
        }
    }
}
