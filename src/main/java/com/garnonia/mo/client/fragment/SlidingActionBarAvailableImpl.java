/*
 * Connects a web page in a WebView to native screens, device data and local stores. Each public
 * method takes plain strings, does its work, and usually answers by loading a JavaScript URL built
 * by CommonUtilities.getFormatJscipt around the page's callback name. Almost all work is posted to
 * the shared Handler, so calls return at once and results reach the page later, in posting order;
 * hideLoading, loadFinish, stopVoiceIdentify and sendTalkingData instead run on the caller's
 * thread. A few fields carry state between calls: the pending callback name set by getPhoto,
 * getHeadImage and payTo and read through getJavascriptCallback, the param and eoaParam strings
 * the page reads back with GetParam and GetEoaParam, and the URL saved by reload for lastLoadURL.
 * Searches read the IM contact and friend stores, the server through MessagingController on a
 * background MoAsyncTask, or the device contacts provider, and return JSON made by Gson.
 */
package com.garnonia.mo.client.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvilio.chinapay.activity.Initialize;
import com.garnonia.mo.client.CommonDialog;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.activity.WebActivityCallback;
import com.garnonia.mo.client.contact.PhoneNumber;
import com.garnonia.mo.client.contact.PhoneNumberParser;
import com.garnonia.mo.client.fcs.map.FCSArriveThereActivity;
import com.garnonia.mo.client.fcs.map.FCSMapActivity;
import com.garnonia.mo.client.fcs.map.MapSearchEntity;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.ui.BaseWebViewActivity;
import com.garnonia.mo.client.im.ui.view.Voice2TextInputView;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.CPPay;
import com.garnonia.mo.client.net.pojo.FriendHead;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.net.pojo.PersonInfo;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.SearchOrgOrPersonResult;
import com.garnonia.mo.client.net.pojo.WebFriendsDetail;
import com.garnonia.mo.client.net.pojo.WebMoFriend;
import com.garnonia.mo.client.net.pojo.WebPhoneContact;
import com.garnonia.mo.client.net.service.MoCookieManager;
import com.garnonia.mo.client.util.CommonUtilities;
import com.garnonia.mo.client.util.DateUtils;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.UiUtilities;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class SlidingActionBarAvailableImpl {

    /**
     * Query prefix that setEoaParam uses when MoEnvironment reports native mode; it ends without a
     * trailing separator, so the argument passed to setEoaParam must supply its own.
     */
    private static String eoaParam_native = "isPAMO=true&isNativeCache=true";

    /**
     * Prefix that setEoaParam uses in every other mode; it differs from the native one only in the
     * isNativeCache value.
     */
    private static String eoaParam_remote = "isPAMO=true&isNativeCache=false";

    /**
     * Host-side receiver for title, menu, finish and contact-menu requests; only showcontactmenu
     * and hidecontactmenu check it for null before use.
     */
    private WebActivityCallback.Callback callback;

    /**
     * Voice input view obtained in startVoiceIdentify; it stays null until the first start, and
     * stopVoiceIdentify hides whatever view is held at that moment.
     */
    private Voice2TextInputView inputView;

    /**
     * Runs every posted Runnable; WebView methods must be called on the thread that created the
     * WebView, so this handler has to run on that thread for the posted steps to work.
     */
    private Handler handler;

    /**
     * Receives every callback script and every URL load issued by this class.
     */
    private WebView webView;

    /**
     * Supplies the Activity for intents, dialogs, system services and content resolvers; most
     * posted steps skip their work when getActivity() returns null.
     */
    private WebCommonFragment fragment;

    /**
     * Name of the page callback waiting for a result that arrives later (photo, head image,
     * payment); each new request overwrites it, so only the latest one is kept.
     */
    private String javascriptCallback;

    /**
     * Page-supplied string set by location or setParam and returned unchanged by GetParam; starts
     * empty.
     */
    private String param = "";

    /**
     * Query string built by setEoaParam and returned by GetEoaParam; stays empty until setEoaParam
     * is called.
     */
    private String eoaParam = "";

    /**
     * URL captured by reload just before reloading; lastLoadURL sends nothing while it is still
     * empty.
     */
    private String paramUrl = "";

    /**
     * Only stores the references; nothing is attached or started, so the instance does nothing
     * until its methods are called.
     */
    public SlidingActionBarAvailableImpl(WebCommonFragment fragment,WebActivityCallback.Callback callback, WebView webView, Handler handler) {
        this.webView = webView;
        this.callback = callback;
        this.handler = handler;
        this.fragment = fragment;

    }
    /**
     * Forwards the title to the host callback on the handler's thread, passing it through
     * unchanged, null included.
     */
    public void changeTitle(final String title){
        Log.i("webview","changeTitle:"+title);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onChangeTitle(title);
            }
        });
    }

    /**
     * Posted, whereas hideLoading and loadFinish call the fragment immediately; the order in which
     * these dialog calls reach the fragment therefore depends on when the handler runs this
     * Runnable.
     */
    public void showLoading(){
        Log.i("webview","showLoading:be called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.showDialog();
            }
        });

    }

    /**
     * Calls the fragment directly without posting, so it runs on whichever thread invoked it.
     */
    public void hideLoading(){
        Log.i("webview","hideLoading:be called");
        fragment.hideDialog();
    }

    /**
     * Like hideLoading, runs on the caller's thread rather than through the handler.
     */
    public void loadFinish(){
        Log.i("webview","loadFinish:be called");
        fragment.finishDialog();
    }

    /**
     * Asks the host to finish through the same onFinish call that WltGoCaiku uses.
     */
    public void backToHome(){
        Log.i("webview","backToHome:be called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });

    }
    /**
     * Runs the page's back function with an empty argument and always returns true, whatever the
     * page does; the load is issued directly, not posted.
     */
    public boolean goBack(){
        webView.loadUrl(CommonUtilities.getFormatJscipt("back", false,""));
        return true;
    }
    /**
     * Answers with the SSO token read from MoCookieManager at the moment the Runnable runs, not at
     * the moment of the call.
     */
    public void getPasession(final String javascriptCallback){
        Log.i("webview","getPasession:be called. callback:"+javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {

                String session = MoCookieManager.getInstance().getSsoToken();
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, session);
                webView.loadUrl(formatCallback);

            }
        });
    }

    /**
     * Echoes text back to the named page callback; concatenating with an empty string turns a null
     * text into the string "null" rather than passing null.
     */
    public void onAddText(final String text,final String javascriptCallback){
        Log.i("webview","onAddText:be called ,text:"+text+",javascriptCallback"+javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, text + "");
                webView.loadUrl(formatCallback);

            }
        });
    }

    /**
     * The fragment supplies the input view, which is made visible and then started with this
     * instance and the callback name.
     */
    public void startVoiceIdentify(final String javascriptCallback){
        Log.i("webview","startVoiceIdentify:be called. callback:"+javascriptCallback);

        handler.post(new Runnable() {
            @Override
            public void run() {
                inputView = fragment.addVoice2TextInputView();
                UiUtilities.setVisibilitySafe(inputView, View.VISIBLE);
                inputView.start(SlidingActionBarAvailableImpl.this, javascriptCallback);
            }
        });
    }

    /**
     * Hides the stored view directly on the caller's thread; the field is not cleared, and a later
     * start replaces it with whatever addVoice2TextInputView returns.
     */
    public void stopVoiceIdentify(){
        Log.i("webview","stopVoiceIdentify:be called");
        UiUtilities.setVisibilitySafe(inputView, View.GONE);

    }
    /**
     * Passes the menu title and the page callback name to the host unchanged; the host decides how
     * a menu tap is reported.
     */
    public void showMenu(final String title, final String javascriptCallback){
        Log.i("webview","showMenu:be called. title:"+title+". callback:"+javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.showMenu(title, javascriptCallback);
            }
        });
    }

    /**
     * Asks the host to hide the menu shown by showMenu.
     */
    public void hideMenu(){
        Log.i("webview","hideMenu:be called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.hideMenu();
            }
        });
    }

    /**
     * Opens BaseWebViewActivity on url only while the fragment is attached; otherwise the request
     * is dropped without any reply.
     */
    public void toWLT(final String url){
        Log.i("webview","toWLT:be called. url:"+url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(null != fragment.getActivity()){
                    BaseWebViewActivity.actionStart(fragment.getActivity(), url);
                }
            }
        });

    }

    /**
     * Stores the callback name before starting the fragment's photo flow, because the photo
     * arrives later and is matched to the page through getJavascriptCallback.
     */
    public void getPhoto(final String javascriptCallback){
        Log.i("webview","getPhoto:be called. callback:"+javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Assigned inside the Runnable, so getJavascriptCallback still returns the
                // previous name until the handler has run this step.
                SlidingActionBarAvailableImpl.this.javascriptCallback = javascriptCallback;
                fragment.takeupPhoto();
            }
        });
    }

    public void getPhoneNumber(final String javascriptCallback){
        Log.i("webview","getPhoneNumber:be called. callback:"+javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 获取手机号
                String mobileNo = LoginStatusProxy.Factory.getInstance().getPersonDetail().getMobileNo();

                // Answers with the mobile number from the logged-in person's details;
                // getPersonDetail is used without a null check, so a login session must exist.
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, mobileNo);
                webView.loadUrl(formatCallback);
            }
        });
    }
    /**
     * Shows a dialog with a fixed title and the argument as its message; touching outside the
     * dialog dismisses it.
     */
    public void alert(final String title){
        Log.i("webview","alert:be called. title:"+title);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(null != fragment.getActivity()){
                    CommonDialog dialog = new CommonDialog(fragment.getActivity());
                    dialog.setTitle("提示");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setMessage(title);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Reloads the current page and saves its URL in paramUrl for lastLoadURL.
     */
    public void reload(){
        Log.i("webview","reload:be called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.showDialog();
                // Read on the handler's thread together with the load, so the saved URL is the
                // page that is actually reloaded.
                paramUrl = webView.getUrl();
                Log.i("webview","reload url:"+paramUrl);

                // On API levels 14 and 15 the URL is cut at the first '#' if present, otherwise at
                // the first '?'; e.g. "a.html?x=1#top" reloads as "a.html?x=1" and "a.html?x=1"
                // reloads as "a.html". Every other level reloads the full URL.
                if(Build.VERSION.SDK_INT!= 14 && Build.VERSION.SDK_INT!=15){
                    webView.loadUrl(paramUrl);
                }else{
                    if(paramUrl.contains("#")){
                        String newurl = paramUrl.substring(0, paramUrl.indexOf("#"));
                        webView.loadUrl(newurl);
                    }else if(paramUrl.contains("?")){
                        String newurl = paramUrl.substring(0, paramUrl.indexOf("?"));
                        webView.loadUrl(newurl);
                    }
                    else{
                        webView.loadUrl(paramUrl);
                    }
                }
            }
        });
    }

    /**
     * Answers with Build.VERSION.RELEASE, the user-visible Android version string.
     */
    public void getSysVerison(final String javascriptCallback){
        Log.i("webview","getSysVerison:be called. callback:"+javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String sysVersion = Build.VERSION.RELEASE;
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, sysVersion);
                webView.loadUrl(formatCallback);
            }
        });
    }
    public void getDeviceNameAndVersion(final String javascriptCallback){
        Log.i("webview","getDeviceNameAndVersion:be called. callback:"+javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Builds brand-model+androidRelease; a device with brand "acme", model "X1" and
                // release "9" yields "acme-X1+android9".
                String model = Build.BRAND + "-"
                        + android.os.Build.MODEL;
                String systemName = "android"+ Build.VERSION.RELEASE;
                // This local hides the param field, which this method leaves unchanged.
                String param = model + "+" + systemName;
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, param);
                webView.loadUrl(formatCallback);
            }
        });
    }

    /**
     * Answers with versionName from the package manager; when the fragment is detached nothing is
     * sent, and when the package lookup fails a fixed version string is sent instead.
     */
    public void getClientVersion(final String javascriptCallback) {
        Log.i("webview", "getClientVersion:be called. callback:" + javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String clientVersion = null;
                try {
                    if (null != fragment.getActivity()) {
                        clientVersion = fragment.getActivity().getPackageManager().getPackageInfo(
                                fragment.getActivity().getPackageName(), 0).versionName;
                     String   formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, clientVersion);
                        webView.loadUrl(formatCallback);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    clientVersion = "1.0.1";
                   String  formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, clientVersion);
                    webView.loadUrl(formatCallback);
                }

            }
        });
    }
    /**
     * Sends an analytics event named "title1>title2", e.g. "Home>Search", directly on the caller's
     * thread, using whatever getActivity() returns at that moment.
     */
    public void sendTalkingData(final String title1,final String title2){
        Log.i("webview", "sendTalkingData:be called. title1:" + title1 + ". title2:" + title2);
        String menuId = title1 + ">" + title2;
        TCAgent.onEvent(fragment.getActivity(), menuId);
    }

    /**
     * Calls the page's own goModifyPwdPage function; no native screen is opened.
     */
    public void goModifyPwdPage(){
        Log.i("webview","goModifyPwdPage:be called");

        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:goModifyPwdPage()");
            }
        });

    }

    /**
     * Returns the callback name stored by getPhoto, getHeadImage or payTo, or null if none has
     * been stored yet.
     */
    public String getJavascriptCallback() {
        return javascriptCallback;
    }

    /**
     * Finishes the host the same way backToHome does.
     */
    public void WltGoCaiku(){
        Log.i("webview","WltGoCaiku:be called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    /**
     * Forces the soft keyboard open for the WebView; nothing happens while the fragment is
     * detached.
     */
    public void showKeyBoard(){
        Log.i("webview","showKeyBoard:be called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != fragment.getActivity()) {
                    InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
                }

            }
        });
    }

    /**
     * Hides the keyboard through the WebView's window token, with no flags.
     */
    public void hideKeyBoard(){
        Log.i("webview","hideKeyBoard:be called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != fragment.getActivity()) {
                    InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Loads url as given: encoding and decoding with the same charset keeps its characters, and
     * Java always supports UTF-8, so the catch branch only logs.
     */
    public void href(final String url){
        Log.i("webview","href:===url:"+url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String newUrl = new String(url.getBytes("UTF-8"), "UTF-8");
                    Log.i("webview","newUrl:"+newUrl);
                    webView.loadUrl(newUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Shows the text as a long toast while the fragment is attached.
     */
    public void showWarnHUD(final String title){
        Log.i("webview","showWarnHUD:===title:"+title);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != fragment.getActivity()) {
                    Toast.makeText(fragment.getActivity(), title, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Like getPhoto, stores the callback name before the fragment's upload flow, so the later
     * result can be matched back through getJavascriptCallback.
     */
    public void getHeadImage(final String javascriptCallback){
        Log.i("webview","getHeadImage:===javascriptCallback:"+javascriptCallback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SlidingActionBarAvailableImpl.this.javascriptCallback = javascriptCallback;
                fragment.uploadPhoto();
            }
        });
    }
    /**
     * Treats url as a path under the asset root from MoEnvironment and loads the joined string; no
     * separator is added between them, so url must start where the root ends.
     */
    public void hrefLocal(final String url){
        Log.i("webview","hrefLocal:===url:"+url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String asset = MoEnvironment.getInstance().getAsset();
                String newUrl = asset + url;
                webView.loadUrl(newUrl);
            }
        });

    }
    /**
     * Places a call at once with ACTION_CALL to the trimmed number; a null phone throws inside the
     * Runnable.
     */
    public void CallPhone(final String phone){

        Log.i("webview","TellPhone():===phone:"+phone);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + phone.trim()));
                fragment.startActivity(intent);
            }
        });
    }

    public void CopyText(final String content, final String tips){
        Log.i("webview","Copy():===content:"+content);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != fragment.getActivity()) {
                    ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the trimmed content as plain text with an empty label; the toast puts
                    // tips in front of a success or failure message, chosen by whether the
                    // clipboard reports a primary clip afterwards.
                    ClipData mClipData = ClipData.newPlainText("", content.trim());
                    clipboard.setPrimaryClip(mClipData);
                    if (clipboard.hasPrimaryClip()) {
                        Toast.makeText(fragment.getActivity(), tips + "复制成功", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(fragment.getActivity(), tips + "复制失败", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });
    }

    public void AddContact(final String name, final String phone) {
        Log.i("webview", "add():===name:" + name + " ,phone:" + phone);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.dir/person");
                intent.setType("vnd.android.cursor.dir/contact");
                intent.setType("vnd.android.cursor.dir/raw_contact");
                // The name fills the name field and phone is placed in the secondary-phone field
                // of the system insert screen.
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
                fragment.startActivity(intent);
            }
        });
    }

    /**
     * Opens address with ACTION_VIEW and lets the system choose the app; the parsed URI is passed
     * on as it is.
     */
    public void OpenBrows(final String address){
        Log.i("webview","openInter():===address:"+address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(address);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                fragment.startActivity(intent);
            }
        });
    }

    /**
     * Stores newParam at once on the caller's thread, before the load is posted, so a GetParam
     * from the new page already sees it; url is joined to the asset root as in hrefLocal.
     */
    public void location(final String url,final String newParam){
        param = newParam;
        Log.i("webview","location():===url:"+url + ",param" + param);

        handler.post(new Runnable() {
            @Override
            public void run() {
                String asset = MoEnvironment.getInstance().getAsset();
                String newUrl = asset + url ;
                webView.loadUrl(newUrl);
            }
        });
    }

    /**
     * Replaces the value GetParam returns, without loading anything.
     */
    public void setParam(String param){
        this.param = param;
    }

    /**
     * Sends param as it stands when the Runnable runs, so a setParam made before the handler gets
     * to this step wins.
     */
    public void GetParam(final String javascriptCallback){
        Log.i("webview","GetParam:be called. callback:"+javascriptCallback+",param:"+param);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, param);
                webView.loadUrl(formatCallback);
            }
        });
    }

    /**
     * Chooses the native or remote prefix by MoEnvironment.isNative at call time; with param
     * "&a=1" in native mode the result is "isPAMO=true&isNativeCache=true&a=1".
     */
    public void setEoaParam(String param){
        if (MoEnvironment.getInstance().isNative()) {
            eoaParam = eoaParam_native + param;
        }else{
            eoaParam = eoaParam_remote + param;
        }
    }
    /**
     * Returns eoaParam as built by the latest setEoaParam, or an empty string if it was never
     * called.
     */
    public void GetEoaParam(final String javascriptCallback){
        Log.i("webview","GetEoaParam:be called. callback:"+javascriptCallback+",eoaParam:"+eoaParam);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, eoaParam);
                webView.loadUrl(formatCallback);
            }
        });
    }

    /**
     * Builds the head-image list on the caller's thread and posts only the reply. umId is a
     * comma-separated list and one FriendHead is made per element, in order: "a,b" yields two
     * entries, and an empty umId yields one entry with an empty id.
     */
    public void getFriendHeadImageURL(String umId,final String javascriptCallback){

        String [] array = umId.split(",");
        Log.i("webview","getFriendHeadImageURL()be called.umId:"+umId + ",javascriptCallback:"+javascriptCallback);
        ImStatusProxy proxy =ImStatusProxy.Factory.getInstance();
        // Account under which each id is looked up among the stored IM contacts.
        long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        List<FriendHead> list = new ArrayList<FriendHead>();
        for(int i=0;i<array.length;i++){

            MoContact contact = MoContact.restoreWithUid(fragment.getActivity(), accountId, array[i]);
            // Rebuilt for each id from the proxy, so every entry carries the current token, rnum
            // and timestamp values and the same fixed 100x100 image request.
            String param = "&token=" + proxy.getToken() + "&rnum=" + proxy.getRn() + "&timestamp="
                    + proxy.getTimestamp() + "&type=image&w=100&h=100";
            // An id with no stored contact and a contact without an image URL both produce an
            // empty imgUrl; only a contact with a non-empty URL reports it.
            if (null == contact) {
              // 不是好友
                FriendHead friendHead = new FriendHead();
                friendHead.setUmid(array[i]);
                friendHead.setImgUrl("");
                friendHead.setToken(param);
                list.add(friendHead);
         }else{
                String url = contact.getImageUrl();
              if (TextUtils.isEmpty(url))  {

                  FriendHead friendHead = new FriendHead();
                  friendHead.setUmid(array[i]);
                  friendHead.setImgUrl("");
                  friendHead.setToken(param);
                  list.add(friendHead);

              }else{
                  FriendHead friendHead = new FriendHead();
                  friendHead.setUmid(array[i]);
                  friendHead.setImgUrl(url);
                  friendHead.setToken(param);
                  list.add(friendHead);
              }
            }
        }
        Gson gson = new Gson();
        // Gson turns the list into a JSON array, which the posted step sends as the callback
        // argument.
        final String jsonParam =gson.toJson(list);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, jsonParam);
                webView.loadUrl(formatCallback);
            }
        });

    }

    /**
     * Answers with the uid of the logged-in user, read on the caller's thread before posting.
     */
    public void getAD(final String javascriptCallback){
        Log.i("webview","getAD()be called.javascriptCallback:"+javascriptCallback);

        final String umId  = LoginStatusProxy.Factory.getInstance().getUid();
        Log.i("webview","getAD umId:"+umId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String formatCallback = CommonUtilities.getFormatJscipt(javascriptCallback, false, umId);
                webView.loadUrl(formatCallback);
            }
        });

    }

    /**
     * Opens BirthdayWisheDialog for the given uid while the fragment is attached.
     */
    public void sendBirthdayWishes(final String uid) {
        Log.i("webview","sendBirthdayWishes "+uid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    BirthdayWisheDialog dialog = new BirthdayWisheDialog(fragment.getActivity());
                    dialog.setUid(uid);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Stores the callback name at once, then parses param as JSON into CPPay, converts it to XML
     * and starts Initialize with that XML in the "xml" extra. Malformed JSON is only logged, so
     * the page gets no reply and the stored callback name stays in place.
     */
    public void payTo(final String param,String javascriptCallback){
        Log.i("webview","payTo param:"+param+",javascriptCallback:"+javascriptCallback);
        this.javascriptCallback = javascriptCallback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    try {
                        Gson gson = new Gson();
                        CPPay pay = gson.fromJson(param,CPPay.class);
                        String xml = CPPay.toXml(pay);
                        Intent intent = new Intent(fragment.getActivity(), Initialize.class);
                        intent.putExtra("xml", xml);
                        fragment.getActivity().startActivity(intent);
                    } catch (JsonSyntaxException e) {
                        Logging.e("payTo:",e);
                    }
                }
            }
        });
    }

    /**
     * Opens FCSMapActivity with no further arguments while the fragment is attached.
     */
    public void openFCSMap(String javascriptCallback){
        Log.i("webview","openFCSMap() be called");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    FCSMapActivity.actionStart(fragment.getActivity());
                }

            }
        });
    }

    /**
     * Opens FCSArriveThereActivity with the city and place strings while the fragment is attached.
     */
    public void toNavigation(final String latitude, final String longitude, final String place, final String city){
        Log.i("webview","toNavigation() be called.latitude:"+latitude+",longitude:"+longitude
                +",place:"+place+",city:"+city);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    FCSArriveThereActivity.actionStart(fragment.getActivity(),city,place,0.0,0.0);
                }
            }
        });
    }

    /**
     * Inserts an event into the system calendar and answers the page with 'Y' or 'N'; inside this
     * method callback is the String parameter, which hides the callback field.
     */
    public void toAgenda(final String startTimeLine, final String endTimeLine, final String title, final String event, final String callback){
        Log.i("webview","toAgenda() be calledstartTimeLine:"+startTimeLine+",endTimeLine:"+endTimeLine
                +",title:"+title+",event:"+event+",callback:"+javascriptCallback);

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (fragment != null && fragment.getActivity() != null){
                    // An empty start time skips the calendar entirely and answers 'N' at once.
                    if (TextUtils.isEmpty(startTimeLine)) {

                        webView.loadUrl("javascript:adapter.callback('"+callback+"','N')");
                    }else{
                        // Both strings go through DateUtils.convertStringToDate, whose accepted
                        // format decides which inputs parse.
                        Date startDate = DateUtils.convertStringToDate(startTimeLine);
                        Date endDate = DateUtils.convertStringToDate(endTimeLine);

                            Calendar start = Calendar.getInstance();
                            start.setTime(startDate);
                            // Each date is moved back one day before use, start and end alike.
                            start.add(Calendar.DATE, -1);

                            Calendar end = Calendar.getInstance();
                            end.setTime(endDate);
                            end.add(Calendar.DATE, -1);

                            ContentResolver cr = fragment.getActivity().getContentResolver();
                            ContentValues values = new ContentValues();
                            // If the shifted start lies after the shifted end the two are swapped,
                            // so DTSTART never exceeds DTEND; start on the 10th and end on the 8th
                            // become DTSTART on the 7th and DTEND on the 9th.
                            if(start.getTimeInMillis() > end.getTimeInMillis()){

                                values.put(CalendarContract.Events.DTSTART, end.getTimeInMillis());
                                values.put(CalendarContract.Events.DTEND, start.getTimeInMillis());
                            }else{

                                values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
                                values.put(CalendarContract.Events.DTEND, end.getTimeInMillis());
                            }
                            values.put(CalendarContract.Events.TITLE, title);
                            values.put(CalendarContract.Events.DESCRIPTION, event);
                            // The calendar id and the "GMT+8" timezone string are fixed values,
                            // not taken from the device.
                            values.put(CalendarContract.Events.CALENDAR_ID, 1);
                            values.put(CalendarContract.Events.EVENT_TIMEZONE, "GMT+8");
                            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                            // A null URI means the provider did not insert the event: the user
                            // gets a toast, the page gets 'N', and no reminder is added.
                            if (uri == null) {
                                Toast.makeText(fragment.getActivity(), "添加到系统日历失败！", Toast.LENGTH_SHORT)
                                        .show();
                                webView.loadUrl("javascript:adapter.callback('"+callback+"','N')");
                                return;
                            }

                            // 事件提醒的设定
                            Long myEventsId = Long.parseLong(uri.getLastPathSegment());
                            // The new event id is the last path segment of the returned URI; a
                            // reminder with the alert method and MINUTES set to 10 is attached to
                            // that id.
                            ContentResolver cr1 = fragment.getActivity().getContentResolver();
                            ContentValues values1 = new ContentValues();
                            values1.put(CalendarContract.Reminders.MINUTES, 10);
                            values1.put(CalendarContract.Reminders.EVENT_ID, myEventsId);
                            values1.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                            cr1.insert(CalendarContract.Reminders.CONTENT_URI, values1);

                            // 最后返回用于返回当前插入的那个事件的event_id,如果是0则说明插入失败
                            Long calId = Long.parseLong(uri.getLastPathSegment());
                            // Answers 'Y' with a success toast when the parsed id is non-zero,
                            // otherwise 'N' with a failure toast.
                            if (calId.longValue() != 0) {

                                Toast.makeText(fragment.getActivity(), "添加到系统日历成功！", Toast.LENGTH_SHORT)
                                        .show();
                                webView.loadUrl("javascript:adapter.callback('"+callback+"','Y')");
                            } else {

                                Toast.makeText(fragment.getActivity(), "添加到系统日历失败！", Toast.LENGTH_SHORT)
                                        .show();
                                webView.loadUrl("javascript:adapter.callback('"+callback+"','N')");
                            }
                        }
                    }
                }
        });
    }

    /**
     * Empty latitude or longitude opens the map with a null list and the true flag, passing city
     * and place; otherwise one entity of type "2" carries the coordinates, the city, and place as
     * its company name.
     */
    public void hotelLocation(final String latitude,final String longitude,final String place,final String city){
        Log.i("webview","hotelLocation() be called.latitude:"+latitude+",longitude:"+longitude
                              +",place:"+place+",city:"+city);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                        FCSMapActivity.actionStart(fragment.getActivity(), null,"",false,true,city,place);

                    } else {
                        ArrayList<MapSearchEntity> mseList = new ArrayList<MapSearchEntity>();

                        MapSearchEntity entity = new MapSearchEntity();
                        entity.setAddress("");
                        // Concatenating with an empty string stores "null" for a null argument
                        // rather than null.
                        entity.setCity(city+"");
                        entity.setTitle("");
                        entity.setMapId("");
                        entity.setPhone("");
                        entity.setCompanyName(place+"");
                        entity.setLongitude(longitude + "");
                        entity.setLatitude(latitude + "");
                        entity.setType("2");
                        mseList.add(entity);
                        FCSMapActivity.actionStart(fragment.getActivity(), mseList,"",false,false,city,place);

                    }
                }
            }
        });

    }

    /**
     * Follows the same two paths as hotelLocation, but addressId goes into the city slot and the
     * entity carries address, phone and name; other must be non-null, since equals is called on
     * it.
     */
    public void getAddressInfo(final String addressId,final String address,final String name,
                               final String phone,final String longitude,final String latitude,final String other){

        Log.i("webview","getAddressInfo() be called.addressId:"+addressId+",address:"+address
                        +",name:"+name+",phone:"+phone+",longitude:"+longitude+",latitude:"+latitude+",other:"+other);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){

                    if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                        FCSMapActivity.actionStart(fragment.getActivity(), null,"",false,true,addressId,address);

                    } else {
                        MapSearchEntity entity = new MapSearchEntity();
                        entity.setAddress(address);
                        entity.setCity(addressId+"");
                        entity.setTitle("");
                        entity.setMapId("");
                        entity.setPhone(phone+"");
                        entity.setCompanyName(name+"");
                        entity.setLongitude(longitude + "");
                        entity.setLatitude(latitude + "");
                        // Only "2" is kept as the type; any other value becomes "1".
                        if(other.equals("2")){
                            entity.setType(other);
                        }else{
                            entity.setType("1");
                        }
                        ArrayList<MapSearchEntity> mseList = new ArrayList<MapSearchEntity>();
                        mseList.add(entity);
                        FCSMapActivity.actionStart(fragment.getActivity(), mseList,"",false,false,addressId,address);

                    }
                }
            }
        });
    }

    // 获取其他地址的信息
    public void getAddressInfo(final String city,final String address,final String addressName){

        // Opens the map in search mode with city, address and addressName; no coordinates are
        // involved.
        Log.i("webview","getAddressInfo() be called.city:"+city+",address"+address+",addressName:"+addressName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    FCSMapActivity.actionStart(fragment.getActivity(), null,"",false,true,city,address,addressName);
                }
            }
        });
    }

    /**
     * Searches the server for people matching seachKey on a background task and answers with a
     * JSON array of WebPhoneContact, or with an empty string when nothing matches or an error
     * occurs.
     */
    public void searchcontact(final String seachKey,final String callback){
        Log.i("webview","searchcontact() be called.seachKey:"+seachKey+",callback"+callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    new MoAsyncTask<Void, Void, List<WebPhoneContact>>(null){

                        @Override
                        protected List<WebPhoneContact> doInBackground(Void... params) {
                            try {
                                MessagingController mc = MessagingControllerImpl
                                        .getInstance(fragment.getActivity());
                                SearchOrgOrPersonResult data =mc.searchOrgOrPerson(seachKey,null);
                                // Organisation results are discarded; only person entries are
                                // converted.
                                data.setOrgInfos(null);
                                boolean hasPerson = false;

                                // With no person results the code falls through to return null, so
                                // an empty result and a failure reach the page the same way, as
                                // "".
                                if(null!= data.getUserInfos()&&!data.getUserInfos().isEmpty()){
                                    hasPerson = true;
                                }

                                List<WebPhoneContact> datas = new ArrayList<WebPhoneContact>();

                                if(hasPerson){

                                    for(PersonInfo info:data.getUserInfos()){

                                        WebPhoneContact  contact = new WebPhoneContact();
                                        contact.setDepartment(null==info.getORG_NAME()?"":info.getORG_NAME());

                                        // 所有的手机号码列表
                                        List<String> cellPhones = new ArrayList<String>();
                                        // Mobile numbers are parsed out of MOBILE_NO and
                                        // deduplicated by addCellPhones.
                                        addCellPhones(info.getMOBILE_NO(), cellPhones);
                                        contact.setMobile(cellPhones);

                                        // 所有的座机列表
                                        List<String> telPhones = new ArrayList<String>();
                                        // 1: 添加第一个电话
                                        addTelPhones(info.getIP_TEL(), telPhones);

                                        // 2: 添加第二个电话
                                        addTelPhones(info.getIP_NO_OFFICE(), telPhones);
                                        // Office numbers come from IP_TEL first, then
                                        // IP_NO_OFFICE, with duplicates removed, so a number
                                        // present in both appears once.
                                        contact.setOfficephone(telPhones);
                                        contact.setUmid(info.getUID());
                                        contact.setUsername(info.getSURNAME());
                                        datas.add(contact);
                                    }
                                    return datas;
                                }
                            } catch (Exception e) {
                                // Any failure, including a null result from searchOrgOrPerson, is
                                // logged and ends as null.
                                Logging.e("searchcontact error:" + e);
                            }
                            return null;
                        }

                        @Override
                        protected void onSuccess(List<WebPhoneContact> datas) {

                            // null becomes an empty-string argument; any list is sent as JSON.
                            if(datas==null){
                                String formatCallback = CommonUtilities.getFormatJscipt(callback, false, "");
                                webView.loadUrl(formatCallback);
                            }else{
                                Gson gson = new Gson();
                                String json =gson.toJson(datas);
                                String formatCallback = CommonUtilities.getFormatJscipt(callback, false, json);
                                webView.loadUrl(formatCallback);
                            }

                        }
                    }
                            .executeParallel();
                }
            }
        });
    }

    /**
     * Searches the locally stored friends on the handler's thread and answers with a JSON array of
     * WebMoFriend; an exception is logged and the page gets no reply.
     */
    public void searchfriend(final String seachKey,final String callback){
        Log.i("webview","searchfriend() be called.seachKey:"+seachKey+",callback"+callback);
        // The account id is read on the caller's thread, before posting.
        final long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    try {
                        // "allcontacts" is a keyword that lists everyone instead of a search term;
                        // seachKey must be non-null, since equals is called on it.
                        if(seachKey.equals("allcontacts")){

                            HashSet<String> uids = new HashSet<String>();

                            ArrayList<MoFriend> deleteFriends = new ArrayList<MoFriend>();
                            List<WebMoFriend> list = new ArrayList<WebMoFriend>();
                            List<MoContact> cs = MoContact
                                    .queryFriendList(fragment.getActivity(), accountId);
                            // Every contact's customId is remembered, even for contacts left out
                            // of the list, so the MoFriend pass below can skip those people.
                            for (MoContact c : cs) {
                                if (c.getCustomId() != null) {
                                    uids.add(c.getCustomId());
                                }
                                // Only contacts whose subscription is set and not "none" and that
                                // have a jid are listed.
                                if (c.getSubscription() != null && !c.getSubscription().equals("none")
                                        && !TextUtils.isEmpty(c.getJid())) {

                                    WebMoFriend hmf = new WebMoFriend();
                                    hmf.setDepartment("");
                                    hmf.setImageurl(c.getImageUrl());
                                    hmf.setMobile(c.getMobilePhone());
                                    hmf.setOfficephone("");
                                    hmf.setUmid(c.getCustomId());
                                    hmf.setUsername(c.getDisplayName());
                                    list.add(hmf);
                                }
                            }
                            List<MoFriend> moFriends = MoFriend.queryMoFriends(
                                    fragment.getActivity(), accountId);
                            for (MoFriend friend : moFriends) {

                                if (friend.getFriendUm() != null) {
                                    // A MoFriend whose friendUm matches any IM contact's customId
                                    // is left out, so a person known to both stores is listed
                                    // once, from the IM side; IM contact "u1" plus MoFriends "u1"
                                    // and "u2" produce entries for "u1" (IM) and "u2".
                                    if (uids.contains(friend.getFriendUm())) {
                                        deleteFriends.add(friend);
                                    } else {
                                        WebMoFriend hmf = new WebMoFriend();
                                        hmf.setDepartment(friend.getBorrowOrg());
                                        hmf.setImageurl("");
                                        hmf.setMobile("");
                                        hmf.setOfficephone("");
                                        hmf.setUmid(friend.getFriendUm());
                                        hmf.setUsername(friend.getDisplayName());
                                        list.add(hmf);
                                    }
                                }
                            }
                            Gson gson = new Gson();
                            String json = gson.toJson(list);
                            String formatCallback = CommonUtilities.getFormatJscipt(callback, false, json);
                            webView.loadUrl(formatCallback);
                        }else{
                            // For a real search key the IM matches come first, then the MoFriend
                            // matches; no deduplication happens on this path, so a person in both
                            // stores can appear twice.
                            List<WebMoFriend> datas = new ArrayList<WebMoFriend>();
                            searchImFriends(seachKey,datas,accountId);
                            searchMoFriends(seachKey,datas,accountId);
                            Gson gson = new Gson();
                            String json = gson.toJson(datas);
                            String formatCallback = CommonUtilities.getFormatJscipt(callback, false, json);
                            webView.loadUrl(formatCallback);
                        }
                    }catch (Exception e){
                        Logging.e("searchfriend() error"+e);
                    }
                }
            }
        });
    }

    /**
     * Appends one WebMoFriend per IM contact returned by MoContact.like, with image and mobile
     * filled in and department and office phone left empty.
     */
    private void searchImFriends(String filter,List<WebMoFriend> datas,long accountId) {

        List<MoContact> cs = MoContact.like(fragment.getActivity(), accountId, filter);

        for (MoContact c : cs) {

            WebMoFriend hmf = new WebMoFriend();
            hmf.setDepartment("");
            hmf.setImageurl(c.getImageUrl());
            hmf.setMobile(c.getMobilePhone());
            hmf.setOfficephone("");
            hmf.setUmid(c.getCustomId());
            hmf.setUsername(c.getDisplayName());
            datas.add(hmf);
        }
    }
    /**
     * Appends one WebMoFriend per MoFriend returned by MoFriend.like, with department from
     * getBorrowOrg and image, mobile and office phone left empty.
     */
    private void searchMoFriends(String filter,List<WebMoFriend> datas,long accountId) {

        List<MoFriend> cs = MoFriend.like(fragment.getActivity(), accountId, filter);

        for (MoFriend c : cs) {


            WebMoFriend hmf = new WebMoFriend();
            hmf.setDepartment(c.getBorrowOrg());
            hmf.setImageurl("");
            hmf.setMobile("");
            hmf.setOfficephone("");
            hmf.setUmid(c.getFriendUm());
            hmf.setUsername(c.getDisplayName());
            datas.add(hmf);

        }
    }
    /**
     * Searches the device contacts on the handler's thread and answers with a JSON array of
     * WebPhoneContact; "allcontacts" lists every phone row, and seachKey must be non-null.
     */
    public void searchphonecontact(final String seachKey,final String callback){
        Log.i("webview","searchphonecontact() be called.seachKey:"+seachKey+",callback"+callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null){
                    if(seachKey.equals("allcontacts")){

                        List<WebPhoneContact> list = new ArrayList<WebPhoneContact>();
                        // An empty key becomes the pattern "%%", which matches every display name.
                        queryNameByName("", list);
                        Gson gson = new Gson();
                        String json = gson.toJson(list);
                        String formatCallback = CommonUtilities.getFormatJscipt(callback, false, json);
                        webView.loadUrl(formatCallback);
                    }else{
                        List<WebPhoneContact> datas = new ArrayList<WebPhoneContact>();
                        // Name matches are appended before number matches; a row that matches both
                        // appears twice.
                        queryNameByName(seachKey,datas);
                        queryNameByNum(seachKey,datas);
                        Gson gson = new Gson();
                        String json = gson.toJson(datas);
                        String formatCallback = CommonUtilities.getFormatJscipt(callback, false, json);
                        webView.loadUrl(formatCallback);
                    }
                }

            }
        });
    }

    // 获取联系人 联系方式的全部信息
    private void queryAllContact(String searchKey, List<WebPhoneContact> datas) {
        // Walks every contact; for each one with HAS_PHONE_NUMBER above zero it queries that
        // contact's phone rows and keeps the first number with dashes removed. Contacts without a
        // phone are not added, and both cursors are closed in finally.
        Cursor c = null;
        Cursor phones = null;
        try {
            c = fragment.getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);

            List<String> phoneNumbers = new ArrayList<String>();

            while (c.moveToNext()) {
                WebPhoneContact contact = new WebPhoneContact();
                int nameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String name = c.getString(nameIndex);
                contact.setUsername(name);
                contact.setDepartment("");
                contact.setUmid("");
                contact.setOfficephone(null);
                String contactId = c
                        .getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                // HAS_PHONE_NUMBER is read as a string and parsed; a NumberFormatException is
                // caught below and ends the walk.
                int iHasPhoneNum = Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                if (iHasPhoneNum > 0) {
                    //Query the phone number//
                    phones = fragment.getActivity().getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                                    null, null);
                    if (phones.getCount() > 0) {
                        int phoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        if (phones.moveToFirst()) {
                            String phoneNumber = phones.getString(phoneIndex).replaceAll("[-]", "");
                            phoneNumbers.add(phoneNumber);
                            contact.setMobile(phoneNumbers);
                        }

                    } else {
                        contact.setMobile(null);
                    }

                    phones.close();
                    datas.add(contact);
                }
            }
            c.close();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (phones != null) {
                phones.close();
            }
        }
    }


    // 按照号码搜索联系人
    private void queryNameByNum(String searchKey, List<WebPhoneContact> datas) {
        // Matches the key anywhere in the stored NUMBER text through a bound LIKE argument, sorted
        // by SORT_KEY_PRIMARY; matching uses the stored text, before the digits-only stripping
        // below.
        Cursor cursor = null;
        try {
            ContentResolver cr = fragment.getActivity().getContentResolver();

            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };
            cursor = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?",
                    new String[]{"%" + searchKey + "%"},
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            List<String> numbers = null;
            while (cursor.moveToNext()) {

                // Each phone row gets its own WebPhoneContact with a one-number list, so a contact
                // with two matching numbers yields two entries.
                numbers = new ArrayList<String>();
                WebPhoneContact contact = new WebPhoneContact();

                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                // Every non-digit is removed, so "+86 138-1234" becomes "861381234".
                String number = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^0-9]", "");

                contact.setUsername(name);
                contact.setDepartment("");
                contact.setUmid("");
                contact.setOfficephone(null);
                numbers.add(number);
                contact.setMobile(numbers);
                datas.add(contact);

            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    // 按照联系人名称搜索联系人
    private void queryNameByName(String seachKey, List<WebPhoneContact> datas) {
        // Works like queryNameByNum but matches DISPLAY_NAME; the key is a bound argument, so
        // quotes in it do not change the query, though % and _ inside it still act as wildcards.
        Cursor cursor = null;
        try {
            ContentResolver cr = fragment.getActivity().getContentResolver();

            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };
            cursor = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?",
                    new String[]{"%" + seachKey + "%"},
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            while (cursor.moveToNext()) {
                List<String> numbers = new ArrayList<String>();
                WebPhoneContact contact = new WebPhoneContact();

                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                String number = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^0-9]", "");

                contact.setUsername(name);
                contact.setDepartment("");
                contact.setUmid("");
                contact.setOfficephone(null);
                numbers.add(number);
                contact.setMobile(numbers);
                datas.add(contact);

            }
            cursor.close();
        } catch (Exception ex) {
            // Any failure, such as a null cursor or a refused permission, is printed and leaves in
            // datas whatever rows were already appended.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Fetches one person's details from the server on a background task and answers with a
     * one-element JSON array of WebFriendsDetail, or with an empty string on any failure.
     */
    public void searchcontactdetails(final String umid,final String callback){
        Log.i("webview","searchcontactdetails() be called.umid:"+umid+",callback"+callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null && fragment.getActivity() != null) {
                    new MoAsyncTask<Void, Void, List<WebFriendsDetail>>(null) {
                        @Override
                        protected List<WebFriendsDetail> doInBackground(Void... params) {

                            List<WebFriendsDetail> list = null;
                            try {
                                list = new ArrayList<WebFriendsDetail>();
                                MessagingController mc = MessagingControllerImpl.getInstance(fragment.getActivity());
                                PersonInfoResult result = mc.fetchPersonInfo(umid, null);
                                PersonInfo info = result.getValue();
                                WebFriendsDetail detail = new WebFriendsDetail();
                                // The department here comes from BORROW_ORG, whereas searchcontact
                                // uses ORG_NAME.
                                detail.setDepartment(info.getBORROW_ORG());
                                List<String> cellPhones = new ArrayList<String>();
                                addCellPhones(info.getMOBILE_NO(), cellPhones);
                                detail.setMobile(cellPhones);
                                detail.setUmid(info.getUID());
                                detail.setUsername(info.getSURNAME());

                                List<String> telPhones = new ArrayList<String>();
                                // Office numbers merge IP_TEL and then IP_NO_OFFICE without
                                // duplicates, as in searchcontact.
                                addTelPhones(info.getIP_TEL(), telPhones);

                                addTelPhones(info.getIP_NO_OFFICE(), telPhones);

                                detail.setOfficephone(telPhones);
                                list.add(detail);

                            } catch (Exception e) {
                                Logging.e("searchcontactdetails error:" + e);
                                // Resetting to null discards a partly built list, so the page
                                // receives "" rather than partial JSON.
                                list = null;
                            }
                            return list;
                        }

                        @Override
                        protected void onSuccess(List<WebFriendsDetail> telPhones) {

                            if(telPhones==null){
                                String formatCallback = CommonUtilities.getFormatJscipt(callback, false, "");
                                webView.loadUrl(formatCallback);
                            }else{
                                Gson gson = new Gson();
                                String json =gson.toJson(telPhones);
                                String formatCallback = CommonUtilities.getFormatJscipt(callback, false, json);
                                webView.loadUrl(formatCallback);
                            }
                        }
                    }.executeParallel();
                }
            }
        });
    }

    /**
     * 解析手机号码
     *
     * @param mobile     手机号码
     * @param cellPhones 所有手机的列表
     */
    private void addCellPhones(String mobile, List<String> cellPhones) {
        // Parses mobile with PhoneNumberParser.parserCellphone and appends each value not already
        // in cellPhones, keeping first-seen order; passing the same list again merges several
        // sources.
        List<PhoneNumber> pns = PhoneNumberParser.parserCellphone(mobile);
        for (PhoneNumber pn : pns) {
            if (!cellPhones.contains(pn.value)) {
                cellPhones.add(pn.value);
            }
        }
    }

    /**
     * 解析的座机信息
     *
     * @param telPhone    座机信息
     * @param telPhones 所有电话列表
     */
    private void addTelPhones(String telPhone, List<String> telPhones) {
        // Same merge as addCellPhones, using parserTelphone; "1234" from IP_TEL and again from
        // IP_NO_OFFICE leaves a single "1234".
        List<PhoneNumber> pns = PhoneNumberParser.parserTelphone(telPhone);
        for (PhoneNumber pn : pns) {
            if (!telPhones.contains(pn.value)) {
                telPhones.add(pn.value);
            }
        }
    }
    /**
     * Asks the host to show its contact menu; the step is skipped if the constructor received no
     * callback.
     */
    public void showcontactmenu(){
        Log.i("webview","showcontactmenu() be called.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.showcontactmenu();
                }
            }
        });
    }
    /**
     * Counterpart of showcontactmenu, with the same null check.
     */
    public void hidecontactmenu(){
        Log.i("webview","hidecontactmenu() be called.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.hidecontactmenu();
                }
            }
        });
    }
    /**
     * Answers with the URL saved by the last reload; before any reload paramUrl is empty and the
     * page gets no reply.
     */
    public void lastLoadURL(final String callback){
        Log.i("webview","lastLoadURL() be called.callback:"+callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!paramUrl.isEmpty()) {

                    String formatCallback = CommonUtilities.getFormatJscipt(callback, false, paramUrl);
                    webView.loadUrl(formatCallback);
                }
            }
        });
    }

    /**
     * Always answers with the string "true"; no condition is checked.
     */
    public void isPamo(final String callback){
        Log.i("webview","isPamo() be called.callback:"+callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String formatCallback = CommonUtilities.getFormatJscipt(callback, false, "true");
                webView.loadUrl(formatCallback);
            }
        });
    }

}
