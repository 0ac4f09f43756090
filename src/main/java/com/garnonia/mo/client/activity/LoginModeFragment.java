/*
 * Offers two ways to log in again: face comparison or password. When created, it loads the default
 * account's avatar in the background. The chain is default account, then its contact by jid, then
 * the image file that MoImageFetcher gives for the contact's URL, then LoadImageTask into the
 * round head view. The face button starts FaceDetectAcitivty with request code 101. A successful
 * result is re-encoded as JPEG and uploaded with the last user id for comparison. A successful
 * comparison stores the face-passed flag that MainActivity checks, then opens LauncherActivity.
 */
package com.garnonia.mo.client.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.bind.BindActivity;
import com.garnonia.mo.client.face.FaceDetectAcitivty;
import com.garnonia.mo.client.im.CommonProgressDialog;
import com.garnonia.mo.client.im.LoadImageTask;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class LoginModeFragment extends Fragment {
	/**
	 * Passed to FaceDetectAcitivty and matched in onActivityResult; any other request code is
	 * ignored.
	 */
	private static final int REQUETS_CODE_FACE_COMPARE = 101;
	
	private CircleImageView mHeadIconView;
	/**
	 * Last stored user id, upper-cased once in onCreate and sent with every face upload from this
	 * fragment.
	 */
	private String umid;
	private Preferences preferences;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = Preferences.Factory.getInstance(getActivity());
		umid = preferences.getLastUid().toUpperCase();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_login_mode, container, false);
		 
		mHeadIconView = (CircleImageView) root.findViewById(R.id.head_icon);
		 
		root.findViewById(R.id.face_to_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 FaceDetectAcitivty.startForResult(getActivity(),REQUETS_CODE_FACE_COMPARE ,false);  
			}
		});
		
		root.findViewById(R.id.password_to_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindActivity.actionLogin(getActivity());
				// The host activity is finished after launching BindActivity, so back from the
				// password screen does not return here.
				getActivity().finish();
			}
		});
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadDefaultHeadIcon();
	}
	
	protected void loadDefaultHeadIcon() {
		// The task gets the application context because it only needs it for account, contact and
		// image-file lookups.
		new LoadDefaultHeadIconTask(getActivity().getApplicationContext()).executeParallel();
	}
	
	/**
	 * 从本地读取头像时使用
	 *
	 */
	private class LoadDefaultHeadIconTask extends MoAsyncTask<Void, Void, String> {
		/**
		 * Used only in doInBackground for database and file lookups.
		 */
		private Context context;
		public LoadDefaultHeadIconTask(Context context) {
			super(null);
			this.context = context;
		}
		@Override
		protected String doInBackground(Void... params) {
			// Stays null when there is no default account, the jid is empty, no contact is found,
			// or no file comes back; onSuccess still passes that null to LoadImageTask.
			String path = null;
			
			MoAccount account = MoAccount.restoreDefault(context);
			if( account!=null && !TextUtils.isEmpty(account.getJid()) ) {
				MoContact moContact = MoContact.restoreWithJid(context, account.getId(), account.getJid());
				if( moContact!=null ) {
					String iconUrl = moContact.getImageUrl();
					File imageFile = MoImageFetcher.getInstance(context).getHttpDiskCleanFile(iconUrl);
					if( imageFile!=null ) {
						path = imageFile.getAbsolutePath();
					}
				}
			}
			return path;
		}
		
		@Override
		protected void onSuccess(String localPath) {
			// The background lookup can end after the fragment has left its activity; then the
			// avatar is simply not set.
			if( getActivity()!=null ) {
				LoadImageTask task = new LoadImageTask(null, getActivity().getApplicationContext(), mHeadIconView, localPath);
				task.executeParallel();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUETS_CODE_FACE_COMPARE:
			// Only RESULT_OK is handled; a cancelled face screen leaves the fragment unchanged.
			if (resultCode == Activity.RESULT_OK ) {
			    // isSuccess selects the upload path; otherwise the result string from the face
			    // screen is shown as a toast.
			    boolean isSuccess = data.getExtras().getBoolean("isSuccess");
        	    String result = data
                    .getStringExtra("result");
        	    if (isSuccess) {

    				byte[] imgs = data.getExtras().getByteArray("imgs");
    				Logging.i("detect imgs.length:" + imgs.length);
    				// The captured bytes are decoded and recompressed as JPEG at quality 80, so
    				// the upload is always JPEG whatever format the face screen returned.
    				Bitmap bitmap = BitmapFactory.decodeByteArray(imgs, 0,
    						imgs.length);
    				
    				ByteArrayOutputStream bos = new ByteArrayOutputStream();
    				
    				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
     		    
    			    // uploadType 1 routes the upload to compareFace rather than detectFace.
    			    UploadDetectFaceTask task = new UploadDetectFaceTask(getActivity(), umid,bos.toByteArray(),1);
    			    task.executeParallel();
            	        
                  } else {
            	        Toast.makeText(getActivity(), result,
                          Toast.LENGTH_SHORT)
                  .show();
            	    }
			}
			break;
		default:
			break;
		}
	}
	
	private class UploadDetectFaceTask extends MoAsyncTask<Void, Void, String> {
		private byte[] datas;
		private Context context;
		private String umid;
		private CommonProgressDialog pd;
		/**
		 * upload type，0=detect,1=compare;
		 */
		private int uploadType = 0;

		public UploadDetectFaceTask(Context context, String umid, byte[] datas,int uploadType) {
			super(null);
			this.context = context;
			this.umid = umid;
			this.datas = datas;
			this.uploadType = uploadType;
		}

		@Override
		protected void onPreExecute() {
			// Shown before the upload starts and dismissed first thing in onSuccess, whatever the
			// outcome.
			pd = new CommonProgressDialog(context);
			pd.setMessage(context
					.getString(R.string.live_detect_synchro_doing));
			pd.show();
		};

		@Override
		protected String doInBackground(Void... params) {
			try {

				// Any value other than 0 goes to compareFace.
				if (uploadType == 0) {
					BaseResult result = MessagingControllerImpl.getInstance(
							context).detectFace(umid, datas);
					Logging.i("UploadDetectFaceTask==" + result.toString());
				} else {
					BaseResult result = MessagingControllerImpl.getInstance(
							context).compareFace(umid, datas);
					Logging.i("UploadDetectFaceTask==" + result.toString());
				}
				// Null signals success; a MessagingException becomes a readable error string, so
				// onSuccess tells success from failure by null alone.
				return null;

			} catch (MessagingException e) {
				Logging.e("", e);
				MessagingExceptionParser parser = new MessagingExceptionParser(
						e);
				return parser.getErrorMessage(context);
			}
		};

		@Override
		protected void onSuccess(String result) {
			UiUtilities.dismissDialog(pd);
			if (result==null) {
				Toast.makeText(context, "检测成功", Toast.LENGTH_LONG).show();
				// Setting this flag lets MainActivity.onCreate open the main tabs instead of
				// sending the user back to a login screen.
				preferences.setPFacePassed(true);
				LockManager.getInstance().setNeedToUnlock(false);
				Activity activity = getActivity();
				if (activity != null) {
					// Passes true as LauncherActivity's inLauncher argument; the activity is
					// finished only if the fragment is still attached.
					LauncherActivity.actionStart(activity, true);
					activity.finish();
				}
				
			} else {
				Toast.makeText(context, "检测失败", Toast.LENGTH_LONG).show();
				// A failed comparison clears the flag, so a face pass stored earlier no longer
				// counts in MainActivity.
				preferences.setPFacePassed(false);
			}
			
		};
	}


}
