/*
 * Shared static helpers for the client. One group builds call-log records from call events and
 * publishes them to MeetingStausProxy. Another starts outgoing calls through MCall at a rate
 * chosen from the network type and preferences, then opens ConnActivity. The rest launch system
 * email, phone and SMS screens, check number formats, format times and distances, compute GPS
 * distance and cache serialized objects in private files. The call helpers share state through the
 * LoginStatusProxy and MeetingStausProxy singletons: withOutComingCall writes the call number,
 * mode and name there, and the second getSaveCallLog reads the number and name back when the call
 * is logged.
 */
package com.garnonia.mo.client.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.MeetingStausProxy;
import com.garnonia.mo.client.movc.activity.ConnActivity;
import com.garnonia.mo.client.net.pojo.SaveCallLog;
import com.garnonia.mo.client.view.PupDialog;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.zennevio.nst.movc.MCall;
import com.zennevio.nst.movc.app.MovcApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MO 应用中用到的通用工具方法。
 */
public class MoUtilites {
    // Earth's equatorial radius for WGS-84, in meters
    private static final double EARTH_RADIUS = 6378137.0;
    

        /** 
         * 判断是否是来电！ 
         *  
         * @param targetNum 被叫名称
         * @return true - 被叫是自己的短号或UM名，即来电； false - 不是来电
         */  
        public static boolean isIncomingCall(String targetNum){  
            // Both own identifiers come from the login singletons; targetNum must be non-null
            // because equals is called on it.
            String mCornet = LoginStatusProxy.Factory.getInstance().getRpadInfo().getCornet();
            String mUmName = LoginStatusProxy.Factory.getInstance().getPersonDetail().getUmName();
            //判断被叫号码是否和自己的号码相同
            return targetNum.equals(mCornet) || targetNum.equals(mUmName);
        }  

    /**
     * Host code is the caller display name, and guest code and guest name are the callee display
     * name; the finished record is also stored in MeetingStausProxy before being returned, so
     * later readers get this same object.
     */
    public static SaveCallLog getSaveCallLog(PLCM_MFW_Event event, long startTime, long endTime, long periodTime, int callStatus,boolean isMeeting) {
        SaveCallLog mCallLog = new SaveCallLog();
        String callerName = event.GetCallerDisplayName();
        String calleeName = event.GetCalleeDisplayName();
        mCallLog.setHostCode(callerName);
        mCallLog.setGuestCode(calleeName);
        // Start and end are epoch milliseconds, formatted as yyyy-MM-dd HH:mm:ss in the device's
        // default time zone.
        mCallLog.setCallStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime)));
        mCallLog.setCallEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(endTime)));
        String mLength = "";
        // The length is truncated, not rounded: 125000 ms gives 125 s, which is at least 60, so
        // 125000/60000 yields "2分钟"; 45000 ms gives "45秒".
        if((periodTime / 1000)>=60){
            mLength = periodTime / (1000 * 60) + "分钟";
            Log.i("nzm", "通话时长：" + mLength);
        }else{
            mLength = periodTime / 1000 + "秒";
            Log.i("nzm", "通话时长：" + mLength);
        }
        Log.i("nzm", "通话时长：" + mLength);
        mCallLog.setCallLength(mLength);
        // Guest UM is the logged-in user's id, whatever the call direction.
        mCallLog.setGuestUm(LoginStatusProxy.Factory.getInstance().getUid());
        mCallLog.setGuestName(event.GetCalleeDisplayName());
        // For meetings, the participant list, description and name are set to empty strings rather
        // than left unset.
        if (isMeeting) {
            mCallLog.setActorSips("");
            mCallLog.setMeetingDesc("");
            mCallLog.setMeetingName("");
        }
        mCallLog.setCallStatu(callStatus);
        // 主代码的传值设定
        MeetingStausProxy.Factory.getInstance().setSaveCallLog(mCallLog);
        return mCallLog;
    }

    /**
     * Host code is always the user's own short number, and the guest fields depend on direction;
     * the outgoing branch relies on the call number and name that withOutComingCall stored in
     * MeetingStausProxy.
     */
    public static SaveCallLog getSaveCallLog(PLCM_MFW_Event event, long startTime, long endTime, long periodTime, int callStatus,
            int isMeeting,boolean inComingCall) {
      
        String hostCode = LoginStatusProxy.Factory.getInstance().getRpadInfo().getCornet(); //获取主叫号码
        String guestCode = MeetingStausProxy.Factory.getInstance().getCallNumber(); //获取被叫号码

        SaveCallLog mCallLog = new SaveCallLog();

        String callerName = event.GetCallerDisplayName();//主叫名称
        String calleeName = event.GetCalleeDisplayName();//被叫名称
        String guestName =event.GetPeerName();

        Log.i("nzm", "PeerName:"+guestName);
        Log.i("nzm",    "呼叫者callerName："+callerName +"短号：" +hostCode);
        Log.i("nzm", "被叫者calleeName："+calleeName);
        Log.i("nzm", "RegId："+event.GetRegId());
        Log.i("nzm", "GetSipCallId："+event.GetSipCallId());
        Log.i("nzm", "GetRemoteDisplayName："+event.GetRemoteDisplayName());
        Log.i("nzm", "GetUserCode："+event.GetUserCode());
        if (inComingCall){

            // For incoming calls the guest code is the peer name up to its first "@", e.g.
            // "123456@host" gives "123456", and the guest name is the caller display name; the
            // peer name must be non-null.
            String guestCodeUm = guestName.split("@")[0];
            mCallLog.setHostCode(hostCode);
            mCallLog.setGuestCode(guestCodeUm);
            mCallLog.setGuestName(callerName);
            
        }else{
            mCallLog.setHostCode(hostCode);
            mCallLog.setGuestCode(guestCode);
            // withOutComingCall sets this to "", so unless it is set again before logging,
            // outgoing records get the name 未知号码; a null value would throw here.
            String mlCallName = MeetingStausProxy.Factory.getInstance().getCallName(); //被叫名称
            if (mlCallName.isEmpty()) {
                mlCallName = "未知号码";
            }
            mCallLog.setGuestName(mlCallName);
        }
        
        mCallLog.setCallStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime)));
        mCallLog.setCallEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(endTime)));
        String mLength = "";
        if((periodTime / 1000)>=60){
             mLength = periodTime / (1000 * 60) + "分钟";
            Log.i("nzm", "通话时长：" + mLength);
        }else{
             mLength = periodTime / 1000 + "秒";
            Log.i("nzm", "通话时长：" + mLength);
        }
        Log.i("nzm", "通话时长：" + mLength);
        mCallLog.setCallLength(mLength);
        mCallLog.setGuestUm(LoginStatusProxy.Factory.getInstance().getUid());
        // Only the value 1 marks a meeting; any other value leaves the meeting fields and the
        // meeting flag unset on the record.
        if (isMeeting==1) {
            mCallLog.setActorSips("");
            mCallLog.setMeetingDesc("");
            mCallLog.setMeetingName("普通会议");
            mCallLog.setIsMeeting(isMeeting);
        }
        mCallLog.setCallStatu(callStatus);
        // 主代码的传值设定
        MeetingStausProxy.Factory.getInstance().setSaveCallLog(mCallLog);
        
        return mCallLog;
    }
    /**
     * The rate is resolved before any call is placed: null means no usable network and "" means an
     * empty rate preference, and both abort with a toast. Otherwise the return code and handle go
     * to withOutComingCall, which opens the call screen only when the code is 0.
     */
    public static void startCall(Context context, String sip,String displayName, boolean callAudioOnly) {
        MCall mCa = new MCall();
        String rate = getRate4Call(context);

        if (rate == null || rate.equals("")) {
            Toast.makeText(context, rate == null ? "网络错误，请检查网络" : "设置错误，请检查设置", Toast.LENGTH_SHORT).show();
            return;
        }
        int ret = mCa.startCall(MeetingStausProxy.Factory.getInstance().getRegisterID(), MovcApplication.mInstance(),
                sip, rate, callAudioOnly);
        PLCM_MFW_CallHandle callHandle = mCa.getMfwCall();
        MoUtilites.withOutComingCall(context,ret,sip,callHandle,displayName,false,callAudioOnly);
    }

    public static boolean isVideoCallEnabled(String sip) {
        // Exactly six characters beginning with 666, 667, 668 or 69: "691234" is true, "665123" is
        // false, and "6912345" fails on length.
        return sip!= null && sip.length()==6 && (sip.startsWith("666")||sip.startsWith("667")||sip.startsWith("668")||sip.startsWith("69"));
    }
    
    public static boolean isAudioCallByRate(Context c) {
        // A call rate of "64" means audio only; putting the literal first makes a null rate simply
        // return false.
        return "64".equals(MoUtilites.getRate4Call(c));
    }
    
    /**
     * Same flow as startCall, except the history flag is passed through to the call screen's
     * extras.
     */
    public static void startCallFromHistory(Context context, String sip,String displayName, boolean callAudioOnly ,boolean isFromHistory) {
        MCall mCa = new MCall();
        String rate = getRate4Call(context);
        if (rate == null || rate.equals("")) {
            Toast.makeText(context, rate == null ? "no network" : "setting error", Toast.LENGTH_SHORT).show();
            return;
        }
        int ret = mCa.startCall(MeetingStausProxy.Factory.getInstance().getRegisterID(), MovcApplication.mInstance(),
                sip, rate, callAudioOnly);
        PLCM_MFW_CallHandle callHandle = mCa.getMfwCall();
        withOutComingCall(context, ret, sip, callHandle, displayName, isFromHistory,callAudioOnly);
    }

    /**
     * Mobile networks use the 3G rate preference and Wi-Fi uses the WLAN one; no network returns
     * null, and any other network type also leaves null, which callers report as a network error.
     */
    public static String getRate4Call(Context context) {
        String rate = null;
        Preferences pf = Preferences.Factory.getInstance(context);
        CommonUtilities.NetworkType type = CommonUtilities.getNetworkType(context);

        if (type == CommonUtilities.NetworkType.NULL) {
            return null;
        }
        if (type == CommonUtilities.NetworkType.MOBILE) {
            rate = pf.getMeeting3g();
        } else if (type == CommonUtilities.NetworkType.WIFI) {
            rate = pf.getMeetingWaln();
        }

        return rate;
    }


    /**
     * Only result 0 counts as success; any other result does nothing. It stores the mode (1
     * audio-only, 0 video), the number and an empty name in MeetingStausProxy, then passes the
     * same values and the call handle to ConnActivity; NO_HISTORY keeps that screen off the back
     * stack.
     */
    private static void withOutComingCall(Context context, int result, String sip, PLCM_MFW_CallHandle callHandle,
            String displayName, boolean isFromHistory,boolean callAudioOnly) {
        if (result == 0) {
            int callMode = callAudioOnly ? 1 : 0;
            MeetingStausProxy.Factory.getInstance().setCallMode(callMode);
            MeetingStausProxy.Factory.getInstance().setCallNumber(sip);
            MeetingStausProxy.Factory.getInstance().setCallName("");
            Intent intent = new Intent(context, ConnActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Bundle data = new Bundle();
            data.putBoolean("IsOutcomeCall", true);
            data.putBoolean("isFromHistory", isFromHistory);
            data.putString("callName", sip);
            data.putSerializable("callInstance", callHandle);
            data.putInt("callMode", callMode);
            data.putString("displayName", displayName);
            intent.putExtras(data);
            context.startActivity(intent);
        }
    }
    
    /**
     * 调用邮件系统发送邮件
     * 
     * @param context
     * @param email
     *            接收人
     */
    public static final void onSendEmail(Context context, String email) {
        onSendEmail(context, email, null, null, null);
    }
    /**
     * 调用邮件系统发送邮件
     * 
     * @param context
     * @param to 收件人
     * @param cc 抄送
     * @param subject 主题
     * @param text 内容
     */
    public static final void onSendEmail(Context context, String to, String cc, String subject, String text) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_SENDTO);
            // A null recipient becomes a bare "mailto:" so the user fills it in. NEW_TASK allows
            // starting from a non-Activity context, and CLEAR_TASK, which only acts together with
            // NEW_TASK, clears the task the mail app opens in.
            intent.setData(Uri.parse("mailto:"+(to==null?"":to)));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logging.w("", ex);
            Toast.makeText(context, "未安装邮件客户端", Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    /**
     * Uses ACTION_SEND with the message/rfc822 type, so handlers are matched by MIME type; the
     * recipient goes in as a one-element EXTRA_EMAIL array.
     */
    public static final void onSendEmail(Context context, String mailto, String subject, String content) {
        Intent email;
        try {
            email = new Intent(android.content.Intent.ACTION_SEND);
            email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            email.setType("message/rfc822");
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailto });
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            email.putExtra(android.content.Intent.EXTRA_TEXT, content);
            context.startActivity(email);
        } catch (ActivityNotFoundException ex) {
            Logging.w("", ex);
            Toast.makeText(context, "未安装邮件客户端", Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    /**
     * Account names that match the email pattern are only logged; the result is true whenever the
     * device holds any account at all, whether email-shaped or not.
     */
    public static boolean isSetEmailAccout(Context context){
        final Pattern mEmailPattern = android.util.Patterns.EMAIL_ADDRESS;
        final Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
          if (mEmailPattern.matcher(account.name).matches()) {
              String name = account.name;
              String type1 = account.type;
              Logging.d("name:"+name + "\n"+"type:"+type1);
          }
        }
        return accounts.length>0?true:false;
    }


    
    /**
     * 调用系统直接拨打手机号码
     *
     * @param context
     * @param phone
     */
    public static final void onCallCellphone(Context context, String phone) {
        // ACTION_CALL dials at once without a confirmation step and needs the CALL_PHONE
        // permission; a missing handler is only logged, with no message to the user.
        try {
            Intent call = new Intent(Intent.ACTION_CALL);
            call.setData(Uri.parse("tel:"+phone));
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(call);
        } catch (ActivityNotFoundException ex) {
            Logging.w("", ex);
            
        }
    }
    
    public static final void onViewCallPhone(Context context, String phone) {
        try {
            // ACTION_VIEW on a tel: URI opens the dialer with the number filled in, and the user
            // still has to press call.
            Intent call = new Intent(Intent.ACTION_VIEW);
            call.setData(Uri.parse("tel:"+phone));
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(call);
        } catch (ActivityNotFoundException ex) {
            Logging.w("", ex);
            
        }
    }
    
    /**
     * 可视频的号码在通话速率为64时走音频，其它走视频；其余号码只走音频
     * @param context
     * @param sipNo
     * @param displayName
     */
    public static void startCall(Context context, String sipNo, String displayName) {
       // For example, "666123" at rate "64" is audio-only and at any other rate is video, while
       // "123456" is always audio-only.
       if(isVideoCallEnabled(sipNo)){
           startCall(context, sipNo, displayName, MoUtilites.isAudioCallByRate(context));
       }else{
           startCall(context, sipNo, displayName, true);
       }
    }
    
    public static void showPop(final Activity context, final View show, final String phone, final String displayName) {
        // When meetings are disabled, every number goes to a normal phone call.
        if(LoginStatusProxy.Factory.getInstance().isMettingEnable()){
            UiUtilities.hideInputMethod(context);
            // Six-character numbers are called directly through MCall; any other number opens a
            // popup whose item position picks a meeting dial-out, a phone call or an SMS.
            if(phone.length()==6){
                MoUtilites.startCall(context, phone, displayName);
            }else{
                PupDialog pup = new PupDialog(context);
                pup.setPup(0, new PupDialog.PupEvent() {
                    @Override
                    public void onEventItemClick(PupDialog pupid, android.view.View item, int position) {
                        switch (position) {
                        case 0:
                            // The number is turned into a dial-out string: every "+86" is removed,
                            // then "9" is prefixed before a leading 0 and "90" otherwise, and
                            // non-digits are dropped. So "+8613812345678" becomes "9013812345678",
                            // and "010-1234" becomes "90101234".
                            String phoneClip = phone;
                            if(phoneClip.startsWith("+86")){
                                phoneClip = phoneClip.replaceAll("\\+86", "");
                            }
                            if(phoneClip.startsWith("0")){
                               phoneClip = "9"+phoneClip;  
                            }else {
                               phoneClip = "90"+phoneClip; 
                            }
                            phoneClip = phoneClip.replaceAll("[^0-9]", "");
                            // Dial-out calls are always audio-only.
                            MoUtilites.startCall(context, phoneClip, displayName, true);
                            break;
                        case 1:
                            MoUtilites.onCallCellphone(context, phone);
                            break;
                        case 2:
                            MoUtilites.sendSMS(context,phone,"");
                            break;
                        }
                    }
                });
                pup.showAtLocation(show, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER, 0, 0);
            }
        }else{
            MoUtilites.onCallCellphone(context, phone);
        }
    }
    public static void sendSMS(Context contect, String number ,String smsBody){
         // The smsto: URI plus the sms_body extra opens the messaging app with the text filled in.
         // There is no catch here, so an ActivityNotFoundException reaches the caller.
         Uri smsToUri = Uri.parse("smsto:" + number);  
         Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
         mIntent.putExtra("sms_body", smsBody);  
         contect.startActivity(mIntent);  
    }
    /**
     * 验证手机格式
     */
    public static boolean isMobile(String str) {
        // "[1]"代表下一位为数字可以是几，"[0-9]"代表可以为0-9中的一个，"[5,7,9]"表示可以是,5,7,9中的任意一位,[^4]表示除4以外的任何一个,\\d{9}"代表后面是可以是0～9的数字，有9位。
        
        String mobiles = "^[1][3,4,5,8][0-9]{9}$";// 表示以1开头，第二位可以是3、4、5、8，
                                                  // 后面需要有9个数字
        Pattern p = Pattern.compile(mobiles);
        // matches() needs the whole string to fit; a null str throws.
        Matcher retVal = p.matcher(str);
        return retVal.matches();
    }

    /**
     * 验证固定电话号码
     *
     * @param str
     *            电话号码，长度大于9时需为"区号-号码"格式（区号以0开头），否则为不以0开头的6到9位数字
     *            
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean isPhone(String str) {
        Pattern p1 = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$");
        Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        boolean retVal = false;
        // Length picks the pattern. Over 9 characters needs the area-code form, e.g.
        // "0755-1234567"; up to 9 characters needs 6 to 9 digits not starting with 0, e.g.
        // "88123456".
        if(str.length()>9){
            retVal = p1.matcher(str).matches();
        } else {
            retVal = p2.matcher(str).matches();
        }
        return retVal;
    }
    
    public static boolean isSipNumBer(String phone){
        boolean tag = true;
        // True only for exactly six characters starting with "6", e.g. "612345".
        if(phone.startsWith("6") && phone.length() == 6){
            tag = true;
        }else {
            tag = false;
        }
        return tag;
     }
    
    /**
     * 将"时:分:秒"格式的字符串转换为"X小时X分X秒"
     * @param allSeconds 
     * @return
     */
    public static String toTimeStr(String allSeconds){
        StringBuilder sb = new StringBuilder();
       // At least three colon-separated integer fields are needed; fewer throw
       // ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException. Zero hours
       // or minutes are left out but seconds are always appended: "01:05:00" gives "1小时5分0秒", and
       // "00:00:07" gives "7秒".
       String[] times = allSeconds.split(":");
       int hour = Integer.parseInt(times[0]);
       int minute = Integer.parseInt(times[1]);
       int second = Integer.parseInt(times[2]);
       
       if(hour>0){
           sb.append(hour).append("小时");
       }
       if(minute>0){
           sb.append(minute).append("分");
       }
       if(second>0||second==0){
           sb.append(second).append("秒");
       }
       
       return sb.toString();
    }
    
    public static boolean isCanUseSim(Context context) {
         try {
             TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
             // Only SIM_STATE_READY counts; an absent or locked SIM, or any exception, gives
             // false.
             return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
         } catch (Exception e) {
             e.printStackTrace();
         }
         return false;
    }
    
    /**
     * 计算两个gps坐标之间的距离（单位：m）
     * @param: lat_a 
     * @param: long_a 
     * @param: lat_b 
     * @param: long_b 
     * @return: double
     */
    public static double gps2m(double lat_a, double long_a, double lat_b, double long_b) {
        // Haversine formula: degrees become radians, the central angle comes from the half-angle
        // sines, it is scaled by EARTH_RADIUS, and the result is rounded to 4 decimal places.
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (long_a - long_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)    
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;    
        return s;
    }
    
 
    
    /**
     * Reads one serialized object from the app's private files by name, and the caller must cast
     * it. Null context or any failure, such as a missing file or class mismatch, returns null;
     * failures are logged.
     */
    public static Object getDataFromCache(Context context, String cachefilePath) {
        Object result = null;
        try {
            if (context != null) {
                InputStream ios = context.openFileInput(cachefilePath);
                ObjectInputStream ois = new ObjectInputStream(ios);
                result = ois.readObject();
                ois.close();
                ios.close();
            }

        } catch (Exception e) {
            Logging.e("getDataFromCache", e);
        }
        return result;
    }
    
    /**
     * Null is empty, and strings are trimmed so "  " is empty. Lists and maps are checked by their
     * own isEmpty. Any other type, including an empty array, is not empty.
     */
    public static boolean isEmpty(Object obj) {
        boolean result = true;
        if (obj != null) {
            if (obj instanceof String) {
                String obj_string = (String) obj;
                obj_string = String.valueOf(obj_string).trim();
                result = obj_string.length() == 0;
            } else if (obj instanceof List) {
                result = ((List<?>) obj).isEmpty();
            } else if (obj instanceof Map) {
                result = ((Map<?, ?>) obj).isEmpty();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Writes the counterpart file that getDataFromCache reads under the same name; MODE_PRIVATE
     * replaces earlier contents. A null context or object writes nothing, and errors are logged,
     * not thrown.
     */
    public static void saveDataToCache1(Context context, String cachefilePath, Object object) {
        if (context != null && object != null) {
            try {
               
                File cachefile = new File(cachefilePath);
                if (cachefile.exists()) {
                    cachefile.delete();
                }
                FileOutputStream ops = context.openFileOutput(cachefilePath, Context.MODE_PRIVATE);
                ObjectOutputStream com = new ObjectOutputStream(ops);
                com.writeObject(object);
                com.flush();
                com.close();

            } catch (Exception e) {
                Logging.e("saveDataToCache1", e);
            }
        }
    }
    public static String mToKm(int lineDistance){
    
        float dis = lineDistance;
         // Below 1000 the meters are shown as given, e.g. 999 gives "999米". Otherwise it rounds to
         // one decimal kilometer: 1549 gives round(15.49)=15, so "1.5公里", and 1550 gives
         // round(15.5)=16, so "1.6公里".
         if(dis/1000 >=1){
             float _dis = (float)(Math.round(dis/100.0)/10.0);
             return _dis+"公里";
         }else{
             return lineDistance+"米";
         }
    }

 
     /**
     * 输入int型s，经计算后返回 时间字符串的形式
     */
    public static String caculateClock(int time)  
    {  
        
         //Calendar 获取当前时间
        Calendar c=java.util.Calendar.getInstance();
        // Adds the seconds to the current time and shows 24-hour HH:mm: at 10:15, 3600 gives
        // "11:15". It wraps past midnight, goes back for negative input, and drops the seconds.
        c.add(Calendar.SECOND, time);  
        //定义格式（时分）
         SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
         return sdf.format(c.getTime());
    } 
}
