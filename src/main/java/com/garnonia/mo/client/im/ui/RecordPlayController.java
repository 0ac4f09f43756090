/*
 * Plays a Speex voice file by decoding it on a worker thread, and reports start and finish to a
 * callback on the main thread. play interrupts any running worker and starts a new one. Each
 * worker posts start and finish messages tagged with itself, and the main-looper handler drops
 * messages from a worker that has been replaced. The playing flag is changed only in that handler,
 * while messageId and callback are set by play and reset when a finish message is handled.
 */
package com.garnonia.mo.client.im.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pingan.plugins.voice.SpeexDecoder;

import java.io.File;

public class RecordPlayController {
	private static final String TAG = "Im";
	private static final int MSG_FINISH = 0;
	private static final int MSG_START = 1;
	private long messageId;
	private RecordPlayThread thread;
	private boolean playing;
	private SpeexDecoderCallback callback;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			// Messages tagged with an older worker are dropped. After play(A) then play(B), A's
			// late finish cannot clear B's callback or playing flag. The untagged finish sent by
			// stop() always passes this check.
			if (msg.obj != null && msg.obj != thread) {
				return;
			}
			switch (msg.what) {
			case MSG_START:
				if (callback != null) {
					callback.onSpeexDecoderStart();
				}
				playing = true;
				break;
			case MSG_FINISH:
				if (callback != null) {
					callback.onSpeexDecoderFinish();
				}
				// Clearing the callback and setting messageId to -1 means a second finish message
				// finds no callback to call, and getPlayingMessageId no longer reports the
				// finished message.
				setSpeexDecoderCallback(null);
				messageId = -1;
				playing = false;
				break;
			}
		};
	};

	public boolean isPlaying() {
		return playing;
	}

	public long getPlayingMessageId() {
		return messageId;
	}

	public void play(long messageId, String filename, SpeexDecoderCallback callback) {
		if (thread != null) {
			thread.interrupt();
		}
		this.messageId = messageId;
		this.callback = callback;
		thread = new RecordPlayThread(filename);
		thread.start();
	}

	public void stop() {
		// The worker is interrupted and dropped only while playing, but the finish message is sent
		// in every case, so a registered callback gets onSpeexDecoderFinish even when nothing was
		// playing.
		if (thread != null && playing) {
			thread.interrupt();
			thread = null;
		}
		handler.sendMessage(handler.obtainMessage(MSG_FINISH));
	}

	public void setSpeexDecoderCallback(SpeexDecoderCallback callback) {
		this.callback = callback;
	}

	private class RecordPlayThread extends Thread {
		private String filename;
		private SpeexDecoder speexdec = new SpeexDecoder();

		public RecordPlayThread(String filename) {
			this.filename = filename;
		}

		@Override
		public void run() {
			try {
				// The start message carries this worker so the handler can tell it apart from one
				// that play has replaced.
				handler.sendMessage(handler.obtainMessage(MSG_START, this));
				speexdec.decode(new File(filename));
			} catch (Throwable e) {
				Log.w(TAG, "", e);
			} finally {
				// Finish is posted whether decode returns or throws, so the current worker always
				// takes the UI out of the playing state.
				handler.sendMessage(handler.obtainMessage(MSG_FINISH, this));
			}
		}
	}

	public interface SpeexDecoderCallback {
		void onSpeexDecoderStart();

		void onSpeexDecoderFinish();
	}

}
