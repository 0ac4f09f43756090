/*
 * Shows a group's QR code inside a progress fragment. The group id and type come from the fragment
 * arguments. Once the activity exists, a background task Base64-encodes the id, appends it to the
 * group content URI and draws that text as a square bitmap. The result then replaces the progress
 * state, and the tip text depends on whether the type is 0. The tracker ties the task to the view,
 * and destroying the view cancels tracked tasks and recycles the bitmap shown.
 */
package com.garnonia.mo.client.qr;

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
import com.garnonia.mo.client.fragment.BaseProgressFragment;
import com.garnonia.mo.client.im.provider.InterfaceProvider;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;

public class GroupDetailQrCodeFragment extends BaseProgressFragment {

	public static GroupDetailQrCodeFragment newInstance(String groupJid, int type) {
		GroupDetailQrCodeFragment f = new GroupDetailQrCodeFragment();
		Bundle args = new Bundle();
		args.putString("_muc_id", groupJid);
		args.putInt("_group_type", type);
		f.setArguments(args);
		return f;
	}

	private int groupType;
	private Bitmap bitmap;
	private ImageView qrCodeView;
	private TextView tipView;
	private String groupJid;
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			groupJid = getArguments().getString("_muc_id");
			groupType = getArguments().getInt("_group_type");
		}
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_group_qr_code, container, false);
		qrCodeView = (ImageView) root.findViewById(R.id.iv);
		tipView = (TextView) root.findViewById(R.id.tip);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		tracker.cancellAllInterrupt();
		// The image view is cleared before the bitmap is recycled, so the view is never left
		// holding a recycled bitmap.
		qrCodeView.setImageBitmap(null);
		UiUtilities.recycleBitmap(bitmap);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setProgressTip(R.string.qr_code_generating);
		// 二维码在后台线程中生成
		new LoadQrCodeTask(tracker).executeParallel(groupJid);
	}

	private class LoadQrCodeTask extends MoAsyncTask<String, Void, Bitmap> {

		public LoadQrCodeTask(Tracker tracker) {
			super(tracker);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The last path segment is the Base64 text of the id's bytes. Uri.withAppendedPath
			// encodes that segment, including the line break that Base64.DEFAULT adds.
			String content =
					Uri.withAppendedPath(InterfaceProvider.CONTENT_URI_GROUP,
							Base64.encodeToString(params[0].getBytes(), Base64.DEFAULT)).toString();
			
			int width = getResources().getDimensionPixelSize(R.dimen.qr_code_width);
			// The same pixel size is passed for width and height, so the code is always square.
			return QrUtils.createQrCode(activity, content, width, width);
		}

		@Override
		protected void onCancelled(Bitmap result) {
			UiUtilities.recycleBitmap(result);
		}

		@Override
		protected void onSuccess(Bitmap result) {
			// A detached fragment has no view to show the result in, so the new bitmap is recycled
			// straight away.
			if(getActivity()==null){
				UiUtilities.recycleBitmap(result);
			}else{
				setContentShown(true, true);
				qrCodeView.setImageBitmap(result);
				// The earlier bitmap is recycled only after the view has switched to the new one.
				UiUtilities.recycleBitmap(bitmap);
				bitmap = result;
				// Type 0 gets the talk tip; any other value gets the general group tip.
				if (groupType == 0) {
					tipView.setText(R.string.qr_code_group_talk_tip);
				} else {
					tipView.setText(R.string.qr_code_group_tip);
				}
			}
		}
	}

}
