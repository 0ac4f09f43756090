/* Stand-in for the Speex voice plugin (native Speex codec, not on Maven): records the microphone
 * with android.media.AudioRecord until setRecording(false) and writes it uncompressed, as a WAV
 * file (8 kHz, 16 bit, mono) under the given name. The caller stops and releases the AudioRecord
 * (getRecordInstance) once Callback.onEnd has come. */
package com.pingan.plugins.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SpeexRecorder extends Thread {
    private static final String TAG = "SpeexRecorder";
    static final int SAMPLE_RATE = 8000;

    public interface Callback {
        /** Recording is over and the file is complete; called on the recording thread. */
        void onEnd();
    }

    private volatile boolean recording;
    private volatile AudioRecord recordInstance;
    /** Smoothed loudness, about 0 (silence) to 12 and more (loud). */
    private volatile double amplitude;
    private String fileName;
    private Callback callback;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    public double getAmplitude() {
        return amplitude;
    }

    public AudioRecord getRecordInstance() {
        return recordInstance;
    }

    public void setRecordInstance(AudioRecord recordInstance) {
        this.recordInstance = recordInstance;
    }

    @Override
    public void run() {
        RandomAccessFile out = null;
        try {
            short[] buffer = new short[SAMPLE_RATE / 10];
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, buffer.length * 2));
            if (recordInstance.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.w(TAG, "AudioRecord not initialized");
                return;
            }
            out = new RandomAccessFile(fileName, "rw");
            out.setLength(0);
            out.write(new byte[WavFile.HEADER_SIZE]);
            recordInstance.startRecording();
            byte[] bytes = new byte[buffer.length * 2];
            int dataSize = 0;
            long started = System.nanoTime();
            while (recording) {
                int n = recordInstance.read(buffer, 0, buffer.length);
                if (n <= 0) {
                    continue;
                }
                // a microphone delivers samples in real time; keep that pace if they come faster
                long ahead = (dataSize / 2 + n) * 1000L / SAMPLE_RATE - (System.nanoTime() - started) / 1000000;
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    bytes[i * 2] = (byte) buffer[i];
                    bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                    sum += (double) buffer[i] * buffer[i];
                }
                amplitude = 0.6 * amplitude + 0.4 * Math.sqrt(sum / n) / 1000;
                out.write(bytes, 0, n * 2);
                dataSize += n * 2;
                // the header tells what is written so far; a copy that read it just before this chunk
                // can still hold the chunk, so the data runs to the file's end
                out.seek(0);
                out.write(WavFile.header(SAMPLE_RATE, 1, dataSize));
                out.seek(WavFile.HEADER_SIZE + dataSize);
            }
            out.seek(0);
            out.write(WavFile.header(SAMPLE_RATE, 1, dataSize));
        } catch (IOException e) {
            Log.w(TAG, "", e);
        } catch (RuntimeException e) {
            Log.w(TAG, "", e);
        } finally {
            recording = false;
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (callback != null) {
                callback.onEnd();
            }
        }
    }
}
