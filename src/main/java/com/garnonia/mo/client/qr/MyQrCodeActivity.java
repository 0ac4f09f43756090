/*
 * Shows the signed-in user's own QR code with their username and a head picture passed in by the
 * caller. The activity adds the fragment only when the content container is empty. The fragment
 * fills in the name and tip when its view is built. A tracked background task then Base64-encodes
 * the user id, appends it to the contact content URI and draws a square bitmap. On success the
 * bitmap replaces the progress state and the head picture starts loading. Destroying the view
 * clears the image and recycles the bitmap.
 */
package com.garnonia.mo.client.qr;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.provider.InterfaceProvider;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

public class MyQrCodeActivity extends BackActivity {

	public static void actionStart(Context context, String imageUrl) {
		Intent intent = new Intent(context, MyQrCodeActivity.class);
		intent.putExtra("_image_url", imageUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
		// Reading the extra only here is enough, because a restored fragment already has its
		// arguments.
		if (f == null) {
			String imageUrl = getIntent().getStringExtra("_image_url");
			showFragment(android.R.id.content, MyQrCodeFragment.newInstance(imageUrl));
		}
	}

	public static class MyQrCodeFragment extends BaseProgressFragment {

		public static MyQrCodeFragment newInstance(String imageUrl) {
			MyQrCodeFragment f = new MyQrCodeFragment();
			Bundle args = new Bundle();
			args.putString("_image_url", imageUrl);
			f.setArguments(args);
			return f;
		}

		private Bitmap bitmap;
		private ImageView qrCodeView;
		private TextView nameView;
		private String imageUrl;
		private LoadCacheImageView headIconView;
		private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				imageUrl = getArguments().getString("_image_url");
			}
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.activity_my_qr_code, container, false);
			qrCodeView = (ImageView) root.findViewById(R.id.iv);
			nameView = (TextView) root.findViewById(R.id.name);
			// The username is read once, when the view is built, and does not update afterwards.
			nameView.setText(LoginStatusProxy.Factory.getInstance().getUsername());
			((TextView) root.findViewById(R.id.tip)).setText(R.string.qr_code_my_tip);

			headIconView = (LoadCacheImageView) root.findViewById(R.id.image);
			return root;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setProgressTip(R.string.qr_code_generating);
			// No parameters are passed, because the uid is read on the background thread.
			new LoadQrCodeTask(tracker).executeParallel();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			qrCodeView.setImageBitmap(null);
			UiUtilities.recycleBitmap(bitmap);
		}

		private class LoadQrCodeTask extends MoAsyncTask<Void, Void, Bitmap> {

			public LoadQrCodeTask(Tracker tracker) {
				super(tracker);
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				String uid = LoginStatusProxy.Factory.getInstance().getUid();
				// With no uid the task returns null, and onSuccess still shows the content with an
				// empty image.
				if (uid != null) {
					String content =
							Uri.withAppendedPath(InterfaceProvider.CONTENT_URI_CONTACT,
									Base64.encodeToString(uid.getBytes(), Base64.DEFAULT)).toString();
					int width = getResources().getDimensionPixelSize(R.dimen.qr_code_width);
					// The same size is used for both sides, giving a square code.
					bitmap = QrUtils.createQrCode(activity, content, width, width);
				}
				return bitmap;
			}

			@Override
			protected void onCancelled(Bitmap result) {
				UiUtilities.recycleBitmap(result);
			}

			@Override
			protected void onSuccess(Bitmap result) {
				// The bitmap is recycled when the fragment is no longer attached, since nothing
				// will display it.
				if(getActivity()==null){
					UiUtilities.recycleBitmap(result);
				}else{
					setContentShown(true, true);
					// Kept in a field so onDestroyView can recycle it.
					bitmap = result;
					qrCodeView.setImageBitmap(result);
					// The head picture loads only after the code is ready, with the default
					// contact drawable shown as the placeholder.
					headIconView.loadImage(imageUrl, R.drawable.ic_contact_head_default);
				}
			}

		}

	}

}
