/*
 * Chat row for a voice message: binding shows the duration on the side matching the direction,
 * shows download status for incoming messages, and animates a speaker icon while this message
 * plays. Playback goes through the RecordPlayController from the Callback, so setCallback must be
 * called before setViewStatus or a tap. Each bind of the playing message, and each play, installs
 * a MySpeexDecoderFinish whose start and finish events switch the icon between an animated and a
 * still drawable. The container's tag carries the UiMessage that the click listener reads.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment.UiMessage;
import com.garnonia.mo.client.im.ui.RecordPlayController;
import com.garnonia.mo.client.util.UiUtilities;

public class ChatMessageItemVoiceView extends LinearLayout implements
		ChatMessageItem {

	private Callback callback;
	private View container;
	private ImageView imageView;
	private TextView leftDurationView;
	private TextView rightDurationView;
	private ChatMessageDownloadStatusView downloadContainer;
	
	/**
	 * A tap toggles playback: if the controller is playing anything, it is stopped. Otherwise play
	 * is refused while the download status is 1 or the local file path is null, and it starts with
	 * a callback bound to this message.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			UiMessage uiMessage = (UiMessage) v.getTag();
			if (uiMessage != null) {
				MoMessage msg = uiMessage.message;
				if (msg != null) {
					RecordPlayController rpc = callback
							.getRecordPlayController();
					if (rpc != null) {
						if (rpc.isPlaying()) {
							// 正在播放时，点击则停止播放
							rpc.stop();
						} else {
							if (msg.getDownloadStatus() == 1) {
								Toast.makeText(getContext(), "正在下载...", Toast.LENGTH_SHORT).show();
							} else if (msg.getLocalPath() == null) {
								Toast.makeText(getContext(), "本地语音文件丢失，无法播放", Toast.LENGTH_SHORT).show();
							} else {
								rpc.play(msg.getId(), msg.getLocalPath(),
										new MySpeexDecoderFinish(msg));
							}
						}
					}
				}
			}
		}
	};

	public ChatMessageItemVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Long-press is also registered on the container, because its own click listener makes it take
	 * the touches; container is found in onFinishInflate, so this works only after inflation.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
		container.setOnLongClickListener(l);
	}

	@Override
	protected void onFinishInflate() {
		leftDurationView = (TextView) findViewById(R.id.voice_left_duration);
		rightDurationView = (TextView) findViewById(R.id.voice_right_duration);
		imageView = (ImageView) findViewById(R.id.voice_image);
		container = findViewById(R.id.voice_container);
		container.setOnClickListener(clickListener);
		downloadContainer = (ChatMessageDownloadStatusView) findViewById(R.id.download_container);
	}

	@Override
	public boolean isShowHeadIcon() {
		return true;
	}

	@Override
	public boolean isShowCenterInLayout() {
		return false;
	}

	@Override
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public int getViewType() {
		return 2;
	}
	
	@Override
	public boolean isShowBackground() {
		return false;
	}

	@Override
	public void setViewStatus(UiMessage newMsg) {
		// A null message only drops the download view's tag; all other views keep their last
		// state.
		if (newMsg == null) {
			downloadContainer.setTag(null);
			return;
		}
		MoMessage msg = newMsg.message;
		// The container tag feeds the click listener, while the download view is tagged with the
		// MoMessage itself.
		container.setTag(newMsg);
		downloadContainer.setTag(msg);
		if (msg.isSendMessage()) {
			// Duration is the total time followed by a double quote, e.g. 5 shows as 5"; outgoing
			// messages show it on the left and hide the download status.
			leftDurationView.setText(msg.getMsgTotalTime() + "\"");
			UiUtilities.setVisibilitySafe(leftDurationView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(rightDurationView, View.GONE);
			UiUtilities.setVisibilitySafe(downloadContainer, View.GONE);
			container.setBackgroundResource(R.drawable.chat_item_send_bg);
		} else {
			// Incoming messages show the duration on the right and reflect the current download
			// status.
			rightDurationView.setText(msg.getMsgTotalTime() + "\"");
			UiUtilities.setVisibilitySafe(leftDurationView, View.GONE);
			UiUtilities.setVisibilitySafe(rightDurationView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(downloadContainer, View.VISIBLE);
			container.setBackgroundResource(R.drawable.chat_item_receive_bg);
			//设置下载状态
			downloadContainer.setStatus(msg.getDownloadStatus());
		}

		// Comparing ids lets a view rebound to the playing message take over the controller's
		// callback, so the animation keeps running on the new view; any other message gets the
		// still icon.
		RecordPlayController rpc = this.callback.getRecordPlayController();
		if (rpc.getPlayingMessageId() == msg.getId()) {
			// 如果正在播放，那么回调要换为最新的
			rpc.setSpeexDecoderCallback(new MySpeexDecoderFinish(msg));
			startAnimationDrawable(msg);
		} else {
			stopAnimationDrawable(msg);
		}
	}

	/**
	 * Ties decoder start and finish events to the icon styled for the message it was created with.
	 */
	private class MySpeexDecoderFinish implements RecordPlayController.SpeexDecoderCallback {
		private MoMessage msg;

		MySpeexDecoderFinish(MoMessage msg) {
			this.msg = msg;
		}

		@Override
		public void onSpeexDecoderFinish() {
			stopAnimationDrawable(msg);
		}

		@Override
		public void onSpeexDecoderStart() {
			startAnimationDrawable(msg);
		}
	}

	/**
	 * Sets the animated background for the message's direction and starts it; the cast requires
	 * those drawables to be AnimationDrawables.
	 */
	private void startAnimationDrawable(MoMessage msg) {
		if (msg.isSendMessage()) {
			imageView.setBackgroundResource(R.drawable.rec_content_right_bg);
		} else {
			imageView.setBackgroundResource(R.drawable.rec_content_left_bg);
		}
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * Stops any running animation, then sets the still drawable for the direction; the instanceof
	 * check allows for a background that never animated.
	 */
	private void stopAnimationDrawable(MoMessage msg) {
		Drawable d = imageView.getBackground();
		if (d != null && d instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) d;
			ad.stop();
		}

		if (msg.isSendMessage()) {
			imageView
					.setBackgroundResource(R.drawable.chat_content_right_rec3);
		} else {
			imageView
					.setBackgroundResource(R.drawable.chat_content_left_voice3_bg);
		}
	}
}
