/*
 * Singleton that holds the server configuration chosen by a string resource. load reads the
 * environment tag and, through reflection, the string array of the same name; each getter then
 * reads one position of that array. If that lookup fails, the "stg" array is loaded instead. Every
 * getter that reads values needs load to have run first, since values is null until then.
 */
package com.garnonia.mo.client;

import android.content.Context;

import com.garnonia.mo.client.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class MoEnvironment {

    private static final String ASSET_PATH = "file:///android_asset";
    private static final MoEnvironment instance = new MoEnvironment();
    private String[] values;
    private String tag;
    private List<String> hostLsit = new ArrayList<String>();
    public static String ImageAction="/mo/playbill/getFileStream.do";

    private boolean isNative = true;

    private MoEnvironment() {}

    public static MoEnvironment getInstance() {
        return instance;
    }

    public String getMoHost() {
        return values[0];
    }

    public String getTalkDataId() {
        return values[1];
    }

    public String getTalkDataChannel() {
        return values[2];
    }

    public int getQRCodeResId(Context context) {
        int qrCodeResId = 0;
        try {
            // values[3] names a drawable field that is looked up by reflection; any failure falls
            // back to the stg QR code.
            qrCodeResId = R.drawable.class.getDeclaredField(values[3]).getInt(null);
        } catch (Exception e) {
            Logging.e("Load QRCode configuration fails, use the default QRCode configuration.");
            qrCodeResId = R.drawable.ic_setting_qrcode_stg;
        }
        return qrCodeResId;
    }

    public String getCaikuHost() {
        return values[4];
    }

    public String getHrmsHost() {
        return values[5];
    }

    public String getSpeechHost() {
        return values[6];
    }
    /**
     * 离线推送模块地址
     */
    public String getNotificationHost(){
        return values[7];
    }

    public boolean isFreeWifiEnabled() {
        // Only the exact string "true" enables the feature; any other value disables it.
        return "true".equals(values[8]);
    }
    public String getCPpayEnv() {
        return values[10];
    }
    public String getGroupEHost() {
        return values[9];
    }

    public boolean isProduce() {
        return "prd".equals(tag);
    }

    public boolean isStg() {
        return "stg".equals(tag);
    }

    public boolean isUat() {
        return "uat".equals(tag);
    }

    public String getAppendString(){
        // uat maps to "beta", stg to "stg", and any other tag, including prd, to the empty string.
        return isUat()?"beta":isStg()?"stg":"";
    }

    public String getTag() {
        return tag;
    }

    public final void load(Context context) {

        tag = context.getString(R.string.mo_environment);
        try {
            // The tag must match an array resource name exactly, or the exception path loads the
            // stg defaults.
            int arrayId = R.array.class.getDeclaredField(tag).getInt(null);
            values = context.getResources().getStringArray(arrayId);
        } catch (Exception e) {
            Logging.e("Load configuration fails, use the default configuration.");
            loadDefault(context);
        }
    }

    private void loadDefault(Context context) {
        tag = "stg";
        values = context.getResources().getStringArray(R.array.stg);
    }

    public String getAsset() {
        return ASSET_PATH;
    }

    public List<String> getHostList() {
        // Returns the same list instance every time and appends the four hosts to it on each call.
        hostLsit.add(getMoHost());
        hostLsit.add(getCaikuHost());
        hostLsit.add(getHrmsHost());
        hostLsit.add(getGroupEHost());
        return hostLsit;
    }

    public String getEoaSchemas() {
        // isNative starts true and nothing in this class changes it, so both schema getters return
        // the asset path.
        return isNative() ? getAsset() : getMoHost();
    }

    public String getHrSchemas() {
        return isNative() ? getAsset() : getHrmsHost();
    }

    public boolean isNative() {
        return isNative;
    }

    public String getHrBossSchemas() {
        return getHrmsHost();
    }

    public String getImageAction(){
        return getMoHost()+ImageAction;
    }
}
