/*
 * Opens a screen that shows a group's QR code with the group's name, picture and an encryption
 * marker. The activity adds the fragment only when the content container is empty, so a recreated
 * activity keeps the fragment it restored. The fragment's loader reads the group record, builds
 * the bitmap and picks the title and tip strings off the main thread. While started, the loader
 * watches the group URI, so any group change reloads everything and the callback redraws the
 * screen.
 */
package com.garnonia.mo.client.qr;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

public class GroupQrCodeActivity extends BackActivity {

	public static void actionStart(Context context, String groupJid) {
		Intent intent = new Intent(context, GroupQrCodeActivity.class);
		intent.putExtra("_muc_id", groupJid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String groupJid = getIntent().getStringExtra("_muc_id");
		Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
		// The fragment is added only when none exists, which keeps a second copy from stacking on
		// top after recreation.
		if (f == null) {
			showFragment(android.R.id.content, GroupQrCodeFragment.newInstance(groupJid));
		}
	}

	public static class GroupQrCodeFragment extends BaseProgressFragment {

		public static GroupQrCodeFragment newInstance(String groupJid) {
			GroupQrCodeFragment f = new GroupQrCodeFragment();
			Bundle args = new Bundle();
			args.putString("_muc_id", groupJid);
			f.setArguments(args);
			return f;
		}

		/**
		 * Starts true and is cleared after the first shown result, so every later reload calls
		 * setContentShown with false.
		 */
		boolean firstLoaded = true;
		Bitmap bitmap;
		ImageView qrCodeView;
		TextView nameView;
		TextView tipView;
		LoadCacheImageView headIconView;
		ImageView encryptView;
		String groupJid;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				groupJid = getArguments().getString("_muc_id");
			}
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.activity_my_qr_code, container, false);
			qrCodeView = (ImageView) root.findViewById(R.id.iv);
			nameView = (TextView) root.findViewById(R.id.name);
			tipView = (TextView) root.findViewById(R.id.tip);
			headIconView = (LoadCacheImageView) root.findViewById(R.id.image);
			encryptView = (ImageView) root.findViewById(R.id.encrypt);
			return root;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			qrCodeView.setImageBitmap(null);
			// Recycling here is why onLoadFinished checks isRecycled: the loader can hand its kept
			// result to a newly built view.
			UiUtilities.recycleBitmap(bitmap);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setProgressTip(R.string.qr_code_generating);
			getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<UiData>() {

				@Override
				public Loader<UiData> onCreateLoader(int id, Bundle args) {
					return new QrCodeLoader(getActivity(), groupJid);
				}

				@Override
				public void onLoadFinished(Loader<UiData> loader, UiData data) {
					// Null data means the loader found no group for this account and id. The
					// screen then stays in its progress state.
					if (data == null || getActivity() == null) {
						return;
					}
					// A cached result whose bitmap was recycled with an earlier view is regenerated.
					if (data.bitmap != null && data.bitmap.isRecycled()) {
						loader.forceLoad();
						return;
					}
					setContentShown(true, firstLoaded);
					firstLoaded = false;
					getActivity().setTitle(data.titleResId);
					qrCodeView.setImageBitmap(data.bitmap);
					UiUtilities.recycleBitmap(bitmap);
					bitmap = data.bitmap;
					tipView.setText(data.tipResId);
					if (headIconView != null) {
						headIconView.loadImage(data.imageUrl, R.drawable.ic_contact_head_default);
					}

					if (nameView != null) {
						nameView.setText(data.name);
					}
					// The lock marker shows only when the group has a non-empty room password.
					UiUtilities.setVisibilitySafe(encryptView, data.encrypted ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onLoaderReset(Loader<UiData> loader) {
				}
			});
		}

		/**
		 * Carries everything the screen needs from the loader's background thread to the callback.
		 * Its private constructor limits creation to code inside the enclosing fragment class.
		 */
		static class UiData {
			int titleResId;
			int tipResId;
			String name;
			Bitmap bitmap;
			String imageUrl;
			boolean encrypted;

			private UiData() {
			}
		}

		public static class QrCodeLoader extends AsyncTaskLoader<UiData> {

			/**
			 * A content change on a started loader triggers forceLoad through this observer.
			 */
			private ForceLoadContentObserver observer = new ForceLoadContentObserver();

			private String groupJid;
			private long accountId;

			public QrCodeLoader(Context context, String groupJid) {
				super(context);
				this.groupJid = groupJid;
				// The account id is read once, so this loader keeps querying the account that was
				// signed in when it was created.
				accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
			}

			@Override
			protected void onStartLoading() {
				// Passing true also reports changes to URIs below the group URI.
				getContext().getContentResolver().registerContentObserver(MoGroup.CONTENT_URI, true, observer);
				// Each start forces a full reload, which rebuilds the bitmap even if an earlier
				// result exists.
				forceLoad();
			}

			@Override
			protected void onStopLoading() {
				// Unregistering while stopped means group changes made then cause no reload until
				// the next start.
				getContext().getContentResolver().unregisterContentObserver(observer);
			}

			@Override
			public UiData loadInBackground() {
				UiData d = new UiData();
				MoGroup g = MoGroup.restoreWithJid(getContext(), accountId, groupJid);
				// Returning before the bitmap is built avoids drawing a code for a group that is
				// not stored.
				if(g == null){
					return null;
				}
				d.name = g.getMucName();
				d.imageUrl = g.getMucAlbumUrl();
				d.encrypted = !TextUtils.isEmpty(g.getRoomPassword());
				// Uses the same URI-plus-Base64 content as the group detail fragment, so both
				// screens produce the same code for a given group.
				String content = Uri.withAppendedPath(InterfaceProvider.CONTENT_URI_GROUP,
						Base64.encodeToString(groupJid.getBytes(), Base64.DEFAULT)).toString();
				int width = getContext().getResources().getDimensionPixelSize(R.dimen.qr_code_width);
				d.bitmap = QrUtils.createQrCode(getContext(), content, width, width);

				// Group type 0 gets the talk title and tip; any other type gets the general group
				// strings.
				if (g.getGroupType() == 0) {
					d.tipResId = R.string.qr_code_group_talk_tip;
					d.titleResId = R.string.qr_code_group_talk_title;
				} else {
					d.tipResId = R.string.qr_code_group_tip;
					d.titleResId = R.string.qr_code_group_title;
				}
				return d;
			}

		}

	}

}
