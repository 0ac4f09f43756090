/* Stand-in for the Speex voice plugin (native Speex codec, not on Maven): the WAV (RIFF, 16-bit
 * PCM) header the stand-in recorder writes and the decoder reads. */
package com.pingan.plugins.voice;

import java.io.DataInputStream;
import java.io.IOException;

final class WavFile {
    static final int HEADER_SIZE = 44;

    int sampleRate;
    int channels;
    int dataSize;

    private WavFile() {
    }

    static byte[] header(int sampleRate, int channels, int dataSize) {
        byte[] h = new byte[HEADER_SIZE];
        put(h, 0, "RIFF");
        putInt(h, 4, 36 + dataSize);
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, sampleRate * channels * 2);
        h[32] = (byte) (channels * 2);
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    /** Reads a header written by header(); IOException for anything else. */
    static WavFile read(DataInputStream in) throws IOException {
        byte[] h = new byte[HEADER_SIZE];
        in.readFully(h);
        if (!"RIFF".equals(new String(h, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(h, 8, 4, "US-ASCII"))
                || h[20] != 1 || h[34] != 16) {
            throw new IOException("not a 16-bit PCM WAV file");
        }
        WavFile wav = new WavFile();
        wav.channels = h[22];
        wav.sampleRate = getInt(h, 24);
        wav.dataSize = getInt(h, 40);
        return wav;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static int getInt(byte[] h, int at) {
        int v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | (h[at + i] & 0xff);
        }
        return v;
    }
}
