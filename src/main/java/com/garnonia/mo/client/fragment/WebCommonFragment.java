/*
 * Hosts a WebView that loads a URL taken from the fragment arguments, exposes a bridge object to
 * page JavaScript under the name "android", and forwards back, refresh and title actions to that
 * bridge. Work from the lifecycle, the cookie observer, background tasks and activity results
 * reaches the page through one Handler. That Handler either loads a URL, often a javascript:
 * callback string, or re-syncs cookies for every app host. A counter with a delayed check drives
 * the loading overlay: navigations raise it, page finishes lower it, and load errors reset it and
 * switch to a bundled failure page. Photos from the camera, the gallery or the user's cached
 * contact avatar are base64-encoded into JSON and passed to the page's JavaScript callback. Setup
 * happens in onActivityCreated, and impl exists only after it has run with a non-empty URL.
 */
package com.garnonia.mo.client.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanvilio.chinapay.util.CPGlobaInfo;
import com.lanvilio.chinapay.util.Utils;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.WebActivityCallback;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.ui.view.Voice2TextInputView;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.CPPayResult;
import com.garnonia.mo.client.net.service.MoCookieManager;
import com.garnonia.mo.client.util.BitmapUtils;
import com.garnonia.mo.client.util.CommonUtilities;
import com.garnonia.mo.client.util.FileUtils;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.CommonLoadingView;
import com.garnonia.mo.client.view.PupDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class WebCommonFragment extends Fragment implements BackAvailable, WebActivityCallback {

	/**
	 * Argument keys read in onCreate; newInstance sets only PARAM_URL and PARAM_HOST, so urlParam
	 * is null unless the caller adds PARAM to the bundle itself.
	 */
	public static final String PARAM_URL = "param_url";
	public static final String PARAM_HOST = "param_host";
	public static final String PARAM = "param";

	private static final String ANDROID = "android";
	public static final String TAG = "webview";

	private static final boolean DEBUG_VOICE = false;

	/**
	 * Bundled asset that onload shows after onReceivedError has set isLoadingStatus to
	 * LOADING_STATUS_ERROR.
	 */
	private static String ERROR_PAGE = "file:///android_asset/failload/failLoadPage.html";//失败展示页

	private WebView webView;
	private ProgressBar progressBar;
	private ViewGroup root;

	private CommonLoadingView loadingView;//加载框
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Messages whose obj is not a String are dropped without effect.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_LOAD_URL:	//webview加载url信息
				if(msg.obj instanceof String){
					showDialog();//显示
					webView.loadUrl(msg.obj.toString());
				}
				break;
			case WHAT_UPLOAD_BITMAP: //图片上传的结果
				if(msg.obj instanceof String){
					webView.loadUrl(msg.obj.toString());
				}
				break;
			case WHAT_UPLOAD_CPPAY_CODE://网银支付
				if(msg.obj instanceof String) {
					webView.loadUrl(msg.obj.toString());
				}
				break;
			// Any other code, including the 0 sent by cookieObserver, copies cookies again for all
			// hosts.
			default:
				Log.i(TAG, "onSsoTokenChange syncCookie");
				syncCookie();
				break;
			}
		}
	};
	private String url;
	private String host;
	private SlidingActionBarAvailableImpl impl;
	private Voice2TextInputView inputView;

	protected final int LOADING_STATUS_ERROR = 1;
	/**
	 * Starts at 0 and is set only by onReceivedError; onload compares it with LOADING_STATUS_ERROR
	 * to decide whether to show the failure page.
	 */
	protected int isLoadingStatus;

	/**缩略图的长宽*/
	private static final int reqWidth = 640;
	/**
	 * Target bounds passed to BitmapUtils.compressBitmap for both camera and gallery photos.
	 */
	private static final int reqHeight = 960;
	/**默认头像的id*/
	private int defaultHead = R.drawable.man;
	/**
	 * 是否展示加载动画控制变量
	 */
	private int loadingCount = 0;
	/**
	 * 传入的页面参数
	 */
	private String urlParam = "";

	/**
	 * 各种消息类型
	 */
	public static final int WHAT_LOAD_URL = 100;		//加载url的消息
	public static final int WHAT_UPLOAD_BITMAP = 101;	//图片上传base64后的消息
	public static final int WHAT_UPLOAD_CPPAY_CODE = 102;	//网银支付结果的消息

	/**
	 * Snapshot of the account id, uid and jid, taken on the calling thread so the background task
	 * works from fixed values.
	 */
	static class UserInfo {
		long accountId;
		String uid;
		String jid;
	}

	public static Fragment newInstance(String url, String host) {
		WebCommonFragment fragment = new WebCommonFragment();

		Bundle b = new Bundle();
		b.putString(PARAM_URL, url);
		b.putString(PARAM_HOST, host);
		fragment.setArguments(b);

		return fragment;
	}

	/**
	 * Never null: setCallback maps null to EMPTY_INSTANCE. impl receives whatever value is current
	 * in onActivityCreated, so a later setCallback only changes what wltToCaiku calls.
	 */
	private WebActivityCallback.Callback callback = EMPTY_INSTANCE;

	@Override
	public void setCallback(WebActivityCallback.Callback callback) {
		this.callback = callback == null ? EMPTY_INSTANCE : callback;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, this + " onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, this + " onCreate");
		// Assumes arguments were set, as newInstance does; a fragment built without them fails
		// here.
		url = getArguments().getString(PARAM_URL);
		host = getArguments().getString(PARAM_HOST);
		urlParam = getArguments().getString(PARAM);
		// Registered for the fragment's whole lifetime and removed in onDestroy, so token changes
		// re-sync cookies even while no view exists.
		MoCookieManager.getInstance().addObserver(cookieObserver);
	}
	/**
	 * Inflated once and added to root, so it needs onCreateView to have run; later calls return
	 * the same view.
	 */
	public Voice2TextInputView addVoice2TextInputView() {
		if (inputView == null) {
			inputView = (Voice2TextInputView) getActivity().getLayoutInflater()
					.inflate(R.layout.layout_voice2text_input, root, false);
			root.addView(inputView);
		}
		return inputView;
	}
	
	/**加载动画控件*/
	private CommonLoadingView inflateLoadingView(){
		// Lazily inflated once and added on top of root's other children.
		if (loadingView == null){
			loadingView = (CommonLoadingView) getActivity().getLayoutInflater()
					.inflate(R.layout.common_loading_view, root, false);
			root.addView(loadingView);
		}
		return loadingView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, this + " onCreateView " + webView);
		// When the view is recreated, the previous WebView is destroyed before a new layout
		// replaces it.
		if (webView != null) {
			webView.destroy();
		}
		root = (ViewGroup) inflater.inflate(R.layout.fragment_webview, container, false);
		webView = (WebView) root.findViewById(R.id.web_view);

		progressBar = (ProgressBar) root.findViewById(R.id.web_progress_bar);
		// Starts full, so no partial progress is shown before loading.
		progressBar.setProgress(100);//设置默认进度条
		loadingView = inflateLoadingView();
		loadingView.setCanceledOnTouch(false);//点击不消失
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, this + " onActivityCreated");

		UiUtilities.onInstallFragment(this);

		// With an empty URL no settings, clients or bridge are installed and impl stays null.
		if (!TextUtils.isEmpty(url)) {
			impl = new SlidingActionBarAvailableImpl(this, callback, webView, handler);

			impl.setParam(urlParam);
			impl.setEoaParam(urlParam);
			prepSettings(webView.getSettings());
			// Page scripts reach impl as window.android.
			webView.addJavascriptInterface(impl, ANDROID);
			webView.setWebViewClient(new MyWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			
			webView.requestFocus();
			// Cookies are copied before the first request so that it already carries them.
			syncCookie();
			Log.i(TAG, "load url:" + url);
			webView.loadUrl(url);
			// Raises the overlay counter after the first load starts; onPageFinished's hideDialog
			// balances it.
			showDialog();
		}
	}

	/**
	 * Copies MoCookieManager's cookies into the WebView store for one host, given as scheme plus
	 * authority, to which a trailing slash is added. createInstance is required before
	 * CookieManager use on older platforms, and sync() writes the store out.
	 */
	protected void syncCookie(String host) {
		CookieSyncManager webCookieSync = CookieSyncManager.createInstance(getActivity());
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		MoCookieManager.getInstance().syncCookie(cm, host + "/");
		webCookieSync.sync();
	}

	private void syncCookie() {
		List<String> hostList = MoEnvironment.getInstance().getHostList();
		// Each entry of MoEnvironment's host list is synced in turn.
		for (String host : hostList) {
			syncCookie(host);
			Log.i(TAG, "syncCookie:" + host + "/");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void prepSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// The suffix is appended directly, with no separating space.
		settings.setUserAgentString(settings.getUserAgentString() + "pamo");
		
		settings.setAppCacheEnabled(true);
		File appCachePath = FileUtils.getExternalCacheDir(getActivity());
		settings.setAppCachePath(appCachePath.getAbsolutePath());
		// 100 * 1024 * 1024 = 104,857,600 bytes.
		settings.setAppCacheMaxSize(100 * 1024 * 1024);// 100M
		
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		setWebContentsDebuggingEnabled();
	}

	@TargetApi(19)
	private void setWebContentsDebuggingEnabled() {
		// Remote debugging of page content is turned on only on API 19 and later, and only in a
		// debuggable build.
		if (Build.VERSION.SDK_INT >= 19
				&& (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	@Override
	public boolean onBackPressed() {
		//在线客服
		if(this instanceof OnlineCsFragment || this instanceof BossBlessingFragment ||
		!(TextUtils.isEmpty(urlParam) || !urlParam.equals("staticpagefag"))
		|| this instanceof MoCoreFragment){
			impl.backToHome();
		}else{
			impl.goBack();
		}
		return true;
	}

	@Override
	public void onRefresh() {
		// The voice input panel is hidden before the page reloads.
		UiUtilities.setVisibilitySafe(inputView, View.GONE);
		impl.reload();
	}

	@Override
	public void onTitle() {
		// Reloads the URL from the arguments, not the page currently shown.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 跳转修改密码页面
	 */
	@Override
	public void goModifyPwdPage() {
		impl.goModifyPwdPage();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, this + " onStart");
	}

	@Override
	public void onResume() {
		webView.onResume();
		super.onResume();
		Log.i(TAG, this + " onResume");

        // A pending pay result is parsed from XML, and only its response code is passed to the
        // page's JavaScript callback. The load goes through handler, so it runs after onResume
        // returns. Clearing Utils.payResult keeps the same result from being sent on the next
        // resume.
        if(Utils.getPayResult()!= null && !Utils.getPayResult().equals("")){
        	String param = Utils.getPayResult();
        	CPPayResult result = CPPayResult.xmlToBean(param);
            Message msg = new Message();	
            msg.what= WHAT_UPLOAD_CPPAY_CODE;
            msg.obj = CommonUtilities.getFormatJscipt(impl.getJavascriptCallback(), false, result.getRespCode());
			Log.i(TAG, msg.obj.toString());
         	handler.sendMessage(msg);//发送消息
         	Utils.payResult = "";//只回传一次

        }
        CPGlobaInfo.init();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, this + " onSaveInstanceState");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.i(TAG, this + " onHiddenChanged " + hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, this + " onPause");
		webView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, this + " onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, this + " onDestroyView");
	}

	@Override
	public void onDestroy() {
		// Setting the field to null keeps onCreateView from destroying the same WebView a second
		// time.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
		Log.i(TAG, this + " onDestroy");

		UiUtilities.onUninstallFragment(this);

		// Pairs with the addObserver call in onCreate.
		MoCookieManager.getInstance().removeObserver(cookieObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, this + " onDetach");
	}

	public WebCommonFragment() {
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished url:" + url);
			processReceivedFinish(view, url);
			hideDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			Log.i(TAG, "onPageStarted url:" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i(TAG, "onReceivedError url:" + failingUrl + ",errorCode:" + errorCode 
					+ ",description:" + description);
			
			// The subclass hook runs first. onload then zeroes the counter, hides the overlay and
			// loads ERROR_PAGE.
			processReceivedError(view, errorCode, description, failingUrl);
			
			isLoadingStatus = LOADING_STATUS_ERROR;
			onload();

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Log.i(TAG, "onReceivedSslError " + (error != null ? error.toString() : null));
			// Cancelling aborts the load of any page that has a certificate error.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading url:" + url);
			// A web link to a host that is neither this page's nor the app's opens outside, away
			// from the JavaScript bridge of this view.
			Uri uri = Uri.parse(url);
			if (url.startsWith("http") && !TextUtils.equals(uri.getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())
					&& !MoEnvironment.getInstance().getHostList().contains(uri.getScheme() + "://" + uri.getAuthority())) {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}
			// Other URLs are loaded here and the counter is raised; returning true tells the
			// WebView not to load the URL itself.
			view.loadUrl(url);
			showDialog();
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			Log.i(TAG, "shouldInterceptRequest url:" + url);
			// Only logs; the default handling supplies the response.
			return super.shouldInterceptRequest(view, url);
		}
	}

	/**
	 * Empty hook that subclasses may override; it runs on each page finish before hideDialog.
	 */
	public void processReceivedFinish(WebView view, String url) {

	}

	/**
	 * Empty hook that subclasses may override; it runs before the failure page is loaded.
	 */
	public void processReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.i(TAG, "onProgressChanged " + newProgress);
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Page console output is copied to logcat along with its source line.
			String msg = "CONSOLE MESSAGE: line " + consoleMessage.lineNumber() + ": " + consoleMessage.message();
			Log.i(TAG, msg);
			return super.onConsoleMessage(consoleMessage);
		}
	}

	@Override
	public void execJavascript(String callback) {
		// Calls the named JavaScript callback with an empty argument by loading the script URL
		// that CommonUtilities builds.
		String js = CommonUtilities.getFormatJscipt(callback, false, "");
		webView.loadUrl(js);
	}

	/**
	 * Hides the overlay in any case, and replaces the page with ERROR_PAGE once an error has been
	 * recorded.
	 */
	public void onload() {
		finishDialog();//标记加载结束
		if (isLoadingStatus == LOADING_STATUS_ERROR){
			webView.loadUrl(ERROR_PAGE);
		}
	}
	
	/**
	 * Replaced with a timestamped name when the camera option is chosen; onActivityResult reads
	 * the capture back by this name.
	 */
	private String photoName = "uploadimg.jpg";
	
	/*用于照片上传的请求码*/
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOWITHDATA = 4;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode);
		// a cancelled camera leaves its output file behind (empty), so only a taken photo is read
		if(requestCode == PHOTOHRAPH && resultCode == Activity.RESULT_OK){
			//照相机拍照
			File picture = new File(Environment.getExternalStorageDirectory(), photoName);
			// The photo is scaled to reqWidth by reqHeight, and the file's absolute path is sent
			// as its name.
			byte[] bitmapByte = BitmapUtils.compressBitmap(picture, reqWidth, reqHeight);
			String name = picture.getAbsolutePath();
			requestPicUpload(bitmapByte, name);
		}
		
		// The gallery branch checks only that data is present. The content URI string becomes the
		// name, and a path that cannot be resolved sends nothing.
		if(requestCode == PHOTOWITHDATA && data != null) {
			//图片路径
			Uri uri = data.getData();
			String name = uri.toString();
			String path = getPicturePathFromUri(uri);
			if (path != null) {
				File picture = new File(path);
				byte[] bitmapByte = BitmapUtils.compressBitmap(picture, reqWidth, reqHeight);
				requestPicUpload(bitmapByte, name);
			}
		}
	}
	
	
	/** 执行js处理结果，base64的字符串
	 * @param bitmap
	 * @param fileName
	 */
	private void requestPicUpload(byte[] bitmap, String fileName){
		// The bytes become a JSON string with name, size and base64data fields. For example, a
		// 30,000-byte image gives size "30000" and a 40,000-character base64 field. Base64.DEFAULT
		// breaks lines every 76 characters, so the newlines are removed to keep the value a single
		// line. A null array sends nothing.
		if(bitmap != null){
			int fileSize = bitmap.length;//图片长度
			String content = Base64.encodeToString(bitmap, Base64.DEFAULT).replace("\n", "");//转换成base64的字符串
			String param = "{\"name\":\"" + fileName + "\", \"size\":\"" + fileSize + "\", \"base64data\":\"" + content + "\"}";
			Message msg = new Message();
			msg.what= WHAT_UPLOAD_BITMAP;
         	msg.obj = CommonUtilities.getFormatJscipt(impl.getJavascriptCallback(), false, false, param);
			Log.i(TAG, msg.obj.toString());
         	handler.sendMessage(msg);//发送消息
		}
	}
	
	
    /** 执行js处理结果，base64的字符串
	 * @param bitmap
	 */
	private void requestPicUpload(byte[] bitmap){
		// Avatar variant with only the base64data field; no name or size is sent.
		if(bitmap != null){
			String content = Base64.encodeToString(bitmap, Base64.DEFAULT).replace("\n", "");//转换成base64的字符串
			String param = "{\"base64data\":\"" + content + "\"}";
			Message msg = new Message();
			msg.what= WHAT_UPLOAD_BITMAP;
         	msg.obj = CommonUtilities.getFormatJscipt(impl.getJavascriptCallback(), false, false, param);
			Log.i(TAG, msg.obj.toString());
         	handler.sendMessage(msg);//发送消息
		}
	}
	
	/**
	 * Reads the MediaStore DATA column of the first row. Returns null if the query gives no
	 * cursor, no row or no such column.
	 */
	private String getPicturePathFromUri(Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor == null) {
			return null;
		}
		String picturePath = null;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (columnIndex >= 0) {
				picturePath = cursor.getString(columnIndex);
			}
		}
		cursor.close();
		return picturePath;
	}
	

	/**
	 * Sends what 0 to handler, which falls to its default branch and re-syncs cookies on the
	 * handler's thread.
	 */
	private MoCookieManager.Observer cookieObserver = new MoCookieManager.Observer() {
		@Override
		public void onSsoTokenChange(String ssoToken) {
			Log.i(TAG, "onSsoTokenChange");
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	public void wltToCaiku() {
		// Ends the host through the callback; with EMPTY_INSTANCE this does nothing.
		callback.onFinish();
	}

	@Override
	public void wltToRefresh() {
		impl.reload();
	}

	/**
	 * Reads the login and IM identifiers on the calling thread, then starts the task without a
	 * tracker.
	 */
	public void uploadPhoto(){
		UserInfo info = new UserInfo();
		info.accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
		info.uid = LoginStatusProxy.Factory.getInstance().getUid();
		info.jid = ImStatusProxy.Factory.getInstance().getJid();
		new UploadPhotoTask(null, getActivity(), info).executeParallel();
	}

	private class UploadPhotoTask extends MoAsyncTask<Void, Void, byte[]> {

		private Context context;
		private UserInfo info;
		
		public UploadPhotoTask(MoAsyncTask.Tracker tracker, Context context, UserInfo info) {
			super(tracker);
			this.context = context;
			this.info = info;
		}


		@Override
		protected byte[] doInBackground(Void... params) {

			byte[] bitmapByte = null;
			// Without a jid the bundled default head is used. Otherwise the contact's image URL is
			// resolved to a cached file, and a missing URL or file also falls back to the default
			// head.
			if (info.jid == null) {
				bitmapByte = getDefaultHead();
			} else {
				FileInputStream fis = null;
				try {
					MoContact moContact = MoContact.restoreWithJid(getActivity(), info.accountId, info.jid);
					String url = moContact.getImageUrl();
					File file = MoImageFetcher.getInstance(context).getHttpDiskCleanFile(url);
					if (url == null || file == null) {
						bitmapByte = getDefaultHead();
					} else {
						fis = new FileInputStream(file);
						ByteArrayBuffer bab = new ByteArrayBuffer(0);
						byte[] buffer = new byte[1024];
						int len;
						// Reads the whole cached file in 1024-byte chunks into a growable buffer.
						while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
							bab.append(buffer, 0, len);
							buffer = new byte[1024];
						}
						bitmapByte = bab.toByteArray();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			return bitmapByte;
		}

		@Override
		protected void onSuccess(byte[] result) {
			// Only a non-null avatar is sent to the page.
			if(result != null)
				requestPicUpload(result);
		}
		
		/**
		 * Decodes the drawable in defaultHead and converts it to bytes with BitmapUtils.
		 */
		private byte[] getDefaultHead() {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), defaultHead);
			return BitmapUtils.Bitmap2Bytes(bm);
		}
	}
	
	
	/**
	 * Shows the picker anchored at the bottom centre of the WebView; its item clicks reach
	 * pupEvent.
	 */
	public void takeupPhoto() {
		PupDialog pup = new PupDialog(getActivity());
		pup.setPup(1, pupEvent);
		pup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	protected PupDialog.PupEvent pupEvent  = new PupDialog.PupEvent(){

		@Override
		public void onEventItemClick(PupDialog pupDialog, View ItemView, int whichItem) {
			//照片选取
			switch(whichItem) {
			// Item 0 picks from the gallery and item 1 takes a new photo; other items are ignored.
			case 0:
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PHOTOWITHDATA);
				break;
			case 1:
				photoName = getPhotoFileName();
				
				Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
				// The "output" extra makes the camera write the full image to this file in
				// external storage, where onActivityResult later reads it.
				it.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(),photoName)));
				startActivityForResult(it, PHOTOHRAPH);
				break;
			default:break;
			}
		}
	};
	
	private String getPhotoFileName() {
		 Date date = new Date(System.currentTimeMillis());
		 // Gives "IMG_" plus year-month-day-hour-minute-second on a 24-hour clock plus ".jpg". Two
		 // captures in the same second get the same name.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		 return "IMG_" + dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 显示加载动画
	 */
	private void showLoadingView(){
		// Both helpers act on the view made by inflateLoadingView, so onCreateView must have run
		// before any show or hide.
		loadingView.showLoading();
	}
	
	/**
	 * 关闭加载动画
	 */
	private void disimissLoadingView(){
		loadingView.hideLoading();
	}
	/**
	 * 处理显示加载动画,每次回调可以加载一次
	 */
	public void showDialog(){
		// Each load counts once, and the overlay appears at once.
		loadingCount ++;//增加
		showLoadingView();
	}
	/**
	 * 处理关闭加载动画,每次回调可以加载一次
	 */
	public void hideDialog(){
		// The overlay is hidden one second later only if the count is then at most 0. For example,
		// with two loads under way (count 2), the first finish leaves 1 and the overlay stays. The
		// second finish leaves 0, and the overlay hides after a second. Extra finishes, such as
		// that of the failure page, can push the count below 0, and the check still hides.
		loadingCount --;
		//页面加载完成依然可以撤销加载动画
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(loadingCount <= 0)
					disimissLoadingView();
			}
		}, 1000);
	}
	/**
	 * 要求马上关闭加载动画
	 */
	public void finishDialog(){
		// Zeroes the count so that pending hideDialog checks also pass, then hides on the
		// handler's next turn if the overlay is showing.
		loadingCount = 0;
		//在主线程撤销
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(loadingView.isShowing()){
					disimissLoadingView();
				}
			}
		});
	}

	/**
	 * Null after onDestroy and before onCreateView.
	 */
	public WebView getWebview() {
		return webView;
	}
}
