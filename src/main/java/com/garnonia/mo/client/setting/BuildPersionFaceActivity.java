/*
 * Lets the user register their face. A button launches FaceDetectAcitivty for a result; a
 * successful capture is saved locally, re-encoded as JPEG and uploaded by UploadDetectFaceTask. A
 * successful upload is followed by a SendPatternTask, whose returned token is stored before the
 * screen closes. The isSuccess field is shared by the detection result handler and the upload
 * callback, and it drives setViewsStatuas, which switches the layout between its default and
 * failed states. A failed detection or upload leaves the screen open so the user can retry.
 */
package com.garnonia.mo.client.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.face.FaceDetectAcitivty;
import com.garnonia.mo.client.face.Util;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.util.Digest;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.SendPatternTask;
import com.garnonia.mo.client.util.UiUtilities;

import java.io.ByteArrayOutputStream;

public class BuildPersionFaceActivity extends BackActivity {

	private View defualtText1;
	private View defualtText2;
	private View failedText3;
	private View failedText4;
	private View startDetect;
	private View restartDetect;
	private ImageView icon;

	/**
	 * Set from the detection result and again after a token is stored; setViewsStatuas reads it to
	 * pick the layout state.
	 */
	private boolean isSuccess = false;

	/**
	 * Request code matched in onActivityResult; both start buttons launch detection with it.
	 */
	private static final int REQUETS_CODE_FACE_DETECT = 100;

	private Preferences preferences;
	private String umid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persion_face_build);

		preferences = Preferences.Factory.getInstance(this);
		// The upper-cased uid is used both as the local save key for the captured image and as the
		// upload identifier.
		umid = preferences.getLastUid().toUpperCase();

		initView();
	}

	private void initView() {
		icon = (ImageView) findViewById(R.id.imageView1);

		defualtText1 = findViewById(R.id.defualt_text_tip1);
		failedText3 = findViewById(R.id.failed_text_tip3);
		defualtText2 = findViewById(R.id.defualt_text_tip2);
		failedText4 = findViewById(R.id.failed_text_tip4);

		startDetect = findViewById(R.id.start_face_auth);
		restartDetect = findViewById(R.id.restart_face_auth);
	}

	public void onStartDetect(View view) {
		FaceDetectAcitivty.startForResult(this, REQUETS_CODE_FACE_DETECT, true);
	}

	/**
	 * Starts the same detection as onStartDetect; the two buttons differ only in which layout
	 * state shows them.
	 */
	public void onReStartDetect(View view) {
		FaceDetectAcitivty.startForResult(this, REQUETS_CODE_FACE_DETECT, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUETS_CODE_FACE_DETECT:
			// Any other result code, such as a cancelled detection, is ignored and leaves the
			// views unchanged.
			if (resultCode == Activity.RESULT_OK) {
				isSuccess = data.getExtras().getBoolean("isSuccess");
				if (isSuccess) {
					String result = data.getStringExtra("result");

					byte[] imgs = data.getExtras().getByteArray("imgs");
					// The raw bytes returned by detection are saved as they are; only the upload
					// copy below is re-encoded.
					Util.save(imgs, umid);
					Logging.i("detect imgs.length:" + imgs.length);

					// Decodes the bytes and re-compresses them to JPEG at quality 80, so the
					// uploaded bytes are always JPEG.
					Bitmap bm = BitmapFactory.decodeByteArray(imgs, 0, imgs.length);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					new UploadDetectFaceTask(this, umid, bos.toByteArray(), UploadDetectFaceTask.DETECT).executeParallel();
				} else {
					String result = data.getStringExtra("result");
					Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
					setViewsStatuas();
				}
			}
			break;
		}
	}

	/**
	 * The failed and default states are mirror images. The failed state hides tips 1 and 2 and the
	 * start button and shows tips 3 and 4 and the restart button; the other state does the
	 * reverse, and the icon changes with it.
	 */
	private void setViewsStatuas() {
		if (isSuccess == false) {
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_build_persion_face_failed));
			UiUtilities.setVisibilitySafe(defualtText1, View.GONE);
			UiUtilities.setVisibilitySafe(failedText3, View.VISIBLE);

			UiUtilities.setVisibilitySafe(defualtText2, View.GONE);
			UiUtilities.setVisibilitySafe(failedText4, View.VISIBLE);

			UiUtilities.setVisibilitySafe(startDetect, View.GONE);
			UiUtilities.setVisibilitySafe(restartDetect, View.VISIBLE);
		} else {
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_build_persion_face));

			UiUtilities.setVisibilitySafe(defualtText1, View.VISIBLE);
			UiUtilities.setVisibilitySafe(failedText3, View.GONE);

			UiUtilities.setVisibilitySafe(defualtText2, View.VISIBLE);
			UiUtilities.setVisibilitySafe(failedText4, View.GONE);

			UiUtilities.setVisibilitySafe(startDetect, View.VISIBLE);
			UiUtilities.setVisibilitySafe(restartDetect, View.GONE);

		}
	}

	/**
	 * Uploads the JPEG face bytes in the background. It returns null on success or a readable
	 * message from MessagingExceptionParser on failure, and onSuccess continues the registration.
	 */
	private class UploadDetectFaceTask extends MoAsyncTask<Void, Void, String> {

		/**
		 * The only upload type used here; any other value makes doInBackground call compareFace
		 * instead of detectFace.
		 */
		public static final int DETECT = 0;

		private String umid;
		private byte[] datas;
		private int uploadType;
		private CommonProgressDialog pd;
		private Context context;

		public UploadDetectFaceTask(Context context, String umid, byte[] datas, int uploadType) {
			// Passes a null tracker, unlike the tracker-bound tasks in FeedbackActivity.
			super(null);
			this.context = context;
			this.umid = umid;
			this.datas = datas;
			this.uploadType = uploadType;
		}

		@Override
		protected void onPreExecute() {
			pd = new CommonProgressDialog(context);
			pd.setMessage(context.getString(R.string.live_detect_synchro_doing));
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				if (uploadType == DETECT) {
					MessagingControllerImpl.getInstance(context).detectFace(umid, datas);
					return null;
				} else {
					MessagingControllerImpl.getInstance(context).compareFace(umid, datas);
					return null;
				}
			} catch (MessagingException e) {
				Logging.e("", e);
				return new MessagingExceptionParser(e).getErrorMessage(context);
			}
		}

		@Override
		protected void onSuccess(String t) {
			// Dismisses the dialog opened in onPreExecute before either outcome is handled.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			if (t == null) {
				// Builds the pattern input from the current milliseconds, the uid and the
				// preferences object's hash code, so each registration sends a different value.
				// For example, time 1000, uid "u" and hash 7 give "1000u7", which is then passed
				// to Digest.encryptWithSha.
				String needSign = new String(System.currentTimeMillis() + preferences.getUid() + preferences.hashCode());
				String pattern = Digest.encryptWithSha(needSign);
				new SendPatternTask(context, pattern, new SendPatternTask.Callback() {

					@Override
					public void onEnd(String result, String errMsg) {
						// An empty or null token counts as failure: the token and face flag stay
						// unset and the screen stays open.
						if (!TextUtils.isEmpty(result)) {
							Toast.makeText(context, "人脸识别注册成功", Toast.LENGTH_LONG).show();

							Preferences p = Preferences.Factory.getInstance(context);
							p.setToken(result);
							p.setPersionFaceEnabled(true);

							// Marks success and refreshes the views before finish closes the
							// screen.
							isSuccess = true;
							setViewsStatuas();
							finish();
						} else {
							Toast.makeText(context, "人脸识别注册失败", Toast.LENGTH_LONG).show();
						}
					}
				}).executeParallel();
			} else {
				Toast.makeText(context, "注册失败:" + t, Toast.LENGTH_LONG).show();
				// An upload failure clears the face flag. isSuccess still holds true from
				// detection at this point, so setViewsStatuas shows the default layout.
				preferences.setPersionFaceEnabled(false);
				setViewsStatuas();
			}
		}

	}

}
