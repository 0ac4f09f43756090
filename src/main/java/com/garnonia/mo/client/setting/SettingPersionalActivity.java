/*
 * Shows the user's own profile (account id, online/busy status, signature, head image) and lets
 * each item be changed. onCreate takes the account id and jid from the intent or from saved state,
 * then LoadDataTask loads the MoContact. Until the contact has loaded, the head, signature and QR
 * actions only show an error toast. A head change goes gallery or camera, then crop, then
 * UploadPhotoTask, whose HTTP callback posts messages to MyHandler, which starts
 * UpdatePersionalHeadIconTask to register the new URL. The shared ProgressDialog pd is created by
 * the upload task and dismissed either by the handler or by the final task.
 */
package com.garnonia.mo.client.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.ui.BusinessCardActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.qr.MyQrCodeActivity;
import com.garnonia.mo.client.util.FileUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.PhotoHelper;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.client.view.PupDialog;
import com.garnonia.mo.im.common.entity.UploadToken;
import com.garnonia.mo.im.common.http.Action;
import com.garnonia.mo.im.common.http.Event;
import com.garnonia.mo.im.common.http.HttpManagerFactory;
import com.garnonia.mo.im.common.http.HttpRequest;
import com.garnonia.mo.im.common.http.RequestCallback;
import com.garnonia.mo.im.common.http.upload.AlbumUploadRequest;
import com.garnonia.mo.im.common.http.upload.FileUploadRequest;
import com.garnonia.mo.im.common.http.upload.FinishResult;

import java.io.File;

public class SettingPersionalActivity extends BackActivity{
	
	protected static final int REQUEST_CODE_UPDATE_SIGN = 1;
	/**
	 * Request code used when launching the signature editor; onActivityResult reads the returned
	 * signature under it.
	 */
	protected static final int REQUEST_CODE_PERSION_DESIGNED = 0;
	protected static final int REQUEST_CODE_GALLERY = 2;
	protected static final int REQUEST_CODE_CAMARE = 3;
	private static final int REQUEST_CODE_CROP = 4;
	/**
	 * These keys keep the camera output path and the crop target path in saved state, so
	 * onActivityResult can still find the files if the activity is recreated while the camera or
	 * crop screen is open.
	 */
	private static final String BUNDLE_OUTPUT_PATH = "bundle_output_path";
	private static final String BUNDLE_OUTPUT_CROP_PATH = "bundle_output_crop_path";
	
	private ImageView onlineView;
	private ImageView busyView;
	private String online;
	private Preferences preferences;
	private TextView signText;
	private TextView umAccount;
	private String umid;
	private long accountId;
	private String jid;
	/**
	 * outputPath is where the camera writes the raw photo; outputCropPath is the cropped file that
	 * is uploaded.
	 */
	private String outputPath;
	private String outputCropPath;
	private ProgressDialog pd;
	private MoContact contact;
	/**
	 * Message codes handled by MyHandler. The upload callback posts these instead of touching the
	 * dialog directly.
	 */
	private static final int MSG_UPLOAD_FAILED = 0;
	private static final int MSG_UPDATE_PERSIONAL_ICON = 1;
	private static final int MSG_UPDATE_PROGRESS = 2;
	/**
	 * Created during field initialisation, so the handler is bound to the looper of the thread
	 * constructing the activity.
	 */
	private Handler handler=new MyHandler();
	private LoadCacheImageView headImg;
	private int loadingResId = R.drawable.ic_contact_head_default;

	/**
	 * Collects the tracked tasks so that onDestroy and loadData can cancel them together.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	
	/**
	 * Item 0 opens the gallery. Item 1 opens the camera and keeps the returned file path in
	 * outputPath for onActivityResult.
	 */
	protected PupDialog.PupEvent pupEvent=new PupDialog.PupEvent() {
		@Override
		public void onEventItemClick(PupDialog pupid, View item, int position) {
			switch(position){
			case 0:
				//相册
				PhotoHelper.startPickImage(SettingPersionalActivity.this, REQUEST_CODE_GALLERY);
				break;
			case 1:
				//拍照
				outputPath = PhotoHelper.startCaptureImage(SettingPersionalActivity.this, accountId, REQUEST_CODE_CAMARE);
				break;
			}
		}
	};

	public static void actionStart(Context context,long accoutId,String jid){
		Intent intent=new Intent(context,SettingPersionalActivity.class);
		intent.putExtra("account_id", accoutId);
		intent.putExtra("jid", jid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the ids come from the intent; otherwise they are restored here so they
		// exist before initView and loadData. The framework calls onRestoreInstanceState again
		// after onStart, reassigning the same values.
		if(savedInstanceState == null){
			accountId=getIntent().getLongExtra("account_id",0);
			jid=getIntent().getStringExtra("jid");
		}else{
			onRestoreInstanceState(savedInstanceState);
		}
		// umid must be set before initView, which displays it.
		umid = LoginStatusProxy.Factory.getInstance().getUid();
		setContentView(R.layout.activity_setting_persional);
		initView();
		initPersionStatus();
		loadData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys differ from the intent extras ("account_id", "jid"); onRestoreInstanceState
		// reads them back under the same names.
		outState.putLong("arg_account_id", accountId);
		outState.putString("arg_my_jid", jid);
		outState.putString(BUNDLE_OUTPUT_PATH,outputPath);
		outState.putString(BUNDLE_OUTPUT_CROP_PATH,outputCropPath);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		Logging.i(this+" onRestoreInstanceState");
		accountId = savedState.getLong("arg_account_id");
		jid = savedState.getString("arg_my_jid");
		outputPath = savedState.getString(BUNDLE_OUTPUT_PATH);
		outputCropPath = savedState.getString(BUNDLE_OUTPUT_CROP_PATH);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.cancellAllInterrupt();
	}
	
	private void loadData() {
		// Cancelling first means a reload drops every earlier tracked task, including any status
		// update still in flight.
		tracker.cancellAllInterrupt();
		new LoadDataTask(tracker).executeParallel();
	}

	private void initPersionStatus() {
		preferences = Preferences.Factory.getInstance(this);
		online = preferences.getPersionStatus();
		// Any stored value other than "online", including null, shows the busy icon.
		if ("online".equals(online)) {
			UiUtilities.setVisibilitySafe(onlineView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(busyView, View.GONE);
		}else{
			UiUtilities.setVisibilitySafe(onlineView, View.GONE);
			UiUtilities.setVisibilitySafe(busyView, View.VISIBLE);
		}
	}

	private void initView() {
		onlineView = (ImageView) findViewById(R.id.setting_status_online_icon);
		busyView = (ImageView) findViewById(R.id.setting_status_busy_icon);
		signText = (TextView) findViewById(R.id.setting_persion_sign_text);
		headImg = (LoadCacheImageView) findViewById(R.id.setting_persional_head_view);
		umAccount=(TextView) findViewById(R.id.setting_persional_account_text);
		umAccount.setText(umid);
		findViewById(R.id.setting_persional_head_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangePersionHead(v);
			}
		});
		
		findViewById(R.id.setting_persional_status_online_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeStatus(v);
			}
		});
		
		findViewById(R.id.setting_persional_status_busy_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeStatus(v);
			}
		});
		
		findViewById(R.id.setting_persional_signed_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangePersionSign(v);
			}
		});
		
		findViewById(R.id.setting_persional_my_qr_code_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMyQrCode(v);
			}
		});
		
		findViewById(R.id.setting_persional_business_card_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBusinessCard(v);
				// Records an analytics event alongside opening the business card.
				MoTCAgent.onEvent2(SettingPersionalActivity.this, "个人中心>个人资料", "个人名片");
			}
		});
	}

	protected void onClickBusinessCard(View v) {
		BusinessCardActivity.actionStart(this, umid);
	}

	protected void onClickMyQrCode(View v) {
		if(contact==null){
			Toast.makeText(this, R.string.im_my_detail_error, Toast.LENGTH_SHORT).show();
			return;
		}
		MyQrCodeActivity.actionStart(this, contact.getImageUrl());
	}

	/**
	 * The icons and the stored preference change immediately; the server call runs in a tracked
	 * background task, and its outcome is not reported back to the screen.
	 */
	protected void onChangeStatus(View v) {
		switch(v.getId()){
		case R.id.setting_persional_status_online_container:
			UiUtilities.setVisibilitySafe(onlineView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(busyView, View.GONE);
			preferences.setPersionStatus("online");
			new MoAsyncTask<Void, Void, Void>(tracker) {
				@Override
				protected Void doInBackground(Void... params) {
					ImController.getInstance(getApplicationContext()).setUserOnline("online");
					return null;
				}
			}.executeParallel();
			break;
		case R.id.setting_persional_status_busy_container:
			UiUtilities.setVisibilitySafe(onlineView, View.GONE);
			UiUtilities.setVisibilitySafe(busyView, View.VISIBLE);
			preferences.setPersionStatus("busy");
			new MoAsyncTask<Void, Void, Void>(tracker) {

				@Override
				protected Void doInBackground(Void... params) {
					ImController.getInstance(getApplicationContext()).setUserOnline("busy");
					return null;
				}
			}.executeParallel();
			break;
		}
	}

	protected void onChangePersionHead(View v) {
		if(contact==null){
			Toast.makeText(this, R.string.im_my_detail_error, Toast.LENGTH_SHORT).show();
			return;
		}
		PupDialog pup=new PupDialog(this);
		pup.setPup(1,pupEvent);
		// Shows the photo-source popup anchored at the bottom centre of the window.
		pup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 0);
	}

	protected void onChangePersionSign(View v) {
		if(contact==null){
			Toast.makeText(this, R.string.im_my_detail_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// The current signature text is passed along so the editor opens prefilled.
		SettingPersionSignActivity.actionStartForResult(this, REQUEST_CODE_PERSION_DESIGNED,contact,signText.getText());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. The signature and gallery cases read data without a null
		// check.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
			case REQUEST_CODE_PERSION_DESIGNED:
				String signature=data.getStringExtra("data");
				signText.setText(signature);
				if(contact!=null)
					contact.setSignature(signature);
				break;
			case REQUEST_CODE_GALLERY:
				Uri uri=data.getData();
				File file = FileUtils.getUserImageFile(this, accountId);
				outputCropPath = file.getAbsolutePath();
				// Crops at a 1:1 aspect ratio to 250x250 into the per-account user image file,
				// whose path is kept for the upload.
				PhotoHelper.startPhotoCrop(this, uri, Uri.fromFile(file), 1, 1, 250, 250, REQUEST_CODE_CROP);
				break;
			case REQUEST_CODE_CAMARE:
				// Depends on outputPath, which was set when the camera was launched or restored
				// from saved state.
				Uri imageUri = Uri.fromFile(new File(outputPath));
				File frile = FileUtils.getUserImageFile(this, accountId);
				outputCropPath = frile.getAbsolutePath();
				PhotoHelper.startPhotoCrop(this, imageUri, Uri.fromFile(frile), 1, 1, 250, 250, REQUEST_CODE_CROP);
				break;
			case REQUEST_CODE_CROP:
				// Deletes the file at outputPath if one was recorded (after a camera capture, the
				// uncropped photo), then uploads the cropped file.
				if(outputPath!=null)
					new File(outputPath).delete();
				// Built with a null tracker, so neither onDestroy nor loadData cancels the upload.
				new UploadPhotoTask(null, this, jid, outputCropPath).executeParallel();
				break;
			}
		}
	}
	
	private class LoadDataTask extends MoAsyncTask<Void, Void, MoContact> {

		public LoadDataTask(Tracker tracker) {
			super(tracker);
		}

		@Override
		protected MoContact doInBackground(Void... params) {
			// Reads the contact from local storage. A null result leaves contact null, and the
			// edit actions keep showing the error toast.
			return MoContact.restoreWithJid(getApplicationContext(), accountId, jid);
		}

		@Override
		protected void onSuccess(MoContact result) {
			contact = result;
			if(result != null){
				headImg.loadImage(result.getImageUrl(), loadingResId);
				signText.setText(result.getSignature());
			}
		}
		
	}
	
	private class UploadPhotoTask extends MoAsyncTask<Void, Void, Boolean> {

		private RequestCallback rcb = new MyRequestCallback();
		private Context context;
		private String myJid;
		private File file;

		public UploadPhotoTask(Tracker tracker,Context context,String jid,String filePath) {
			super(tracker);
			this.context = context;
			this.myJid = jid;
			file = new File(filePath);
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setMessage("正在上传头像");
			pd.setCancelable(false);
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			// If the token fails its check, the task returns false, and onSuccess deletes the
			// cropped file and reports the failure.
			UploadToken token = ImController.getInstance(context).fetchUploadToken(myJid);
			if(!UploadToken.check(token)){
				return false;
			}
			String serverUrl = token.getServerUrl();
			String uploadToken = token.getToken();
			String randomNum = token.getRandomNum();
			String timeStamp = token.getTimeStamp();
			String filepath = file.getAbsolutePath();
			String filename = file.getName();
			FileUploadRequest request = new AlbumUploadRequest(serverUrl, myJid, uploadToken,
					timeStamp, randomNum, filepath, filename, rcb);
			// true here only means the request was handed to the HTTP manager; the real outcome
			// arrives later through MyRequestCallback.
			HttpManagerFactory.getHttpManager().send(request);//开始执行上传
			result = true;
			return result;
		}
		
		@Override
		protected void onSuccess(Boolean result) {
			// On true the dialog stays open, waiting for the callback to post a message.
			if(!result){
				file.delete();
				handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}
		}
		
		private class MyRequestCallback implements RequestCallback{

			@Override
			public void onProgress(long currentLength, long totalLength) {
			}

			@Override
			public void onFinish(HttpRequest r, String response) {
				Logging.i("onFinish:" + response);
				FinishResult result = null;
				try {
					result = new Gson().fromJson(response, FinishResult.class);
				} catch (Exception e) {
					Logging.w("", e);
				}
				// Success needs a parseable response with result code 1000 and a non-empty
				// download URL; anything else deletes the file and reports failure.
				if(result != null && 1000 == result.getResultcode() && !TextUtils.isEmpty(result.getDownurl())){
					// Caches the local cropped file under the new download URL, so displaying that
					// URL need not fetch it again.
					MoImageFetcher.getInstance(context).addBitmapToHttpDiskCache(result.getDownurl(), file.getAbsolutePath());
					// Posts through the handler so the dialog update and the next task start on
					// the handler's thread.
					handler.sendMessage(handler.obtainMessage( MSG_UPDATE_PERSIONAL_ICON, result.getDownurl()));
				}else{
					file.delete();
					handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
				}
			
			}

			@Override
			public Action onHandleEvent(Event event) {
				return null;
			}

			@Override
			public void onError(HttpRequest r,Event err) {
				// Transport errors are handled like a rejected upload: the cropped file is deleted
				// and failure is posted.
				file.delete();
				handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}
			
		}
	}

	private class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_UPDATE_PERSIONAL_ICON:
				pd.setMessage("上传成功，正在修改个人头像");
				// msg.obj holds the download URL; this task is tracked, so onDestroy cancels it.
				new UpdatePersionalHeadIconTask(tracker, SettingPersionalActivity.this,contact, msg.obj.toString()).executeParallel();
				break;
			case MSG_UPLOAD_FAILED:
				pd.dismiss();
				Toast.makeText(SettingPersionalActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				break;
			case MSG_UPDATE_PROGRESS:
				// arg1 is shown as a percentage, for example 40 gives "正在上传头像40%".
				pd.setMessage("正在上传头像"+msg.arg1+"%");
				break;
			}
		}
		
	}
	
	/**
	 * Registers the uploaded URL as the head icon on the server, then updates the local contact
	 * row and sends a roster notification. It returns the URL on success and null on failure or
	 * exception.
	 */
	private class UpdatePersionalHeadIconTask extends MoAsyncTask<Void, Void, String>{

		private MoContact contact;
		private String url;
		private Context context;

		public UpdatePersionalHeadIconTask(Tracker tracker,Context context,MoContact contact,String url) {
			super(tracker);
			this.context=context;
			this.contact = contact;
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				boolean r = ImController.getInstance(context).updatePersionalHeadIcon(url);
				if(r){
					MoContact.updateHeadIcon(context, contact.getAccountId(), contact.getJid(), url);
					ImController.getInstance(context).sendRosterNotify();
					return url;
				}
			} catch (Exception e) {
				Logging.w("", e);
			}
			return null;
		}

		@Override
		protected void onSuccess(String result) {
			// Closes the dialog opened by the upload task. On success it refreshes both the image
			// view and the in-memory contact, so a later QR code screen uses the new URL.
			pd.dismiss();
			if(result!=null){
				headImg.loadImage(result,loadingResId);
				contact.setImageUrl(result);
				Toast.makeText(context, "修改个人头像成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "修改个人头像失败", Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
