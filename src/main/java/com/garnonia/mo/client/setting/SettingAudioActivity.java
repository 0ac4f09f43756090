/*
 * Shows the SIP number and sets auto-answer and two meeting options, one for WLAN and one for 3G.
 * Each option has a pair of resource arrays: labels shown in the dialog and the tip, and values
 * stored in Preferences at the same index. onCreate loads the arrays before the load methods map
 * the stored value to an index and show its label. The click handlers open a single-choice dialog,
 * keep the pick in tempIndex, and on OK store the value at that index and refresh the tip. Both
 * dialogs share tempIndex, and each resets it when it opens.
 */
package com.garnonia.mo.client.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.util.Logging;

/**
 * 个人中心 》 设置 〉 音频管理
 * <p>
 *
 *
 */
public class SettingAudioActivity extends BackActivity {

    private TextView sipText;
    private Preferences preferences;
    private LoginStatusProxy proxy;
    private TextView mettingWlanTip;
    private TextView metting3gTip;

    /**
     * 启动〉IM 〉设置 〉音频管理
     *
     * @param context
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingAudioActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_audio);

        preferences = Preferences.Factory.getInstance(
                getApplicationContext());
        proxy = LoginStatusProxy.Factory.getInstance();

        sipText = (TextView) findViewById(R.id.setting_sip_text);
        setSipText();

        Switch autoAnswer = (Switch) findViewById(R.id.auto_answer);
        autoAnswer.setChecked(preferences.getAutoAnswer());
        // Each toggle is written straight to Preferences, with no confirmation.
        autoAnswer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                Preferences.Factory.getInstance(
                        getApplicationContext()).setAutoAnswer(isChecked);

            }
        });


        // Must be loaded before loadMeetingWalnSetting indexes into them; labels and values pair
        // up by position, so both arrays must keep the same length and order.
        mettingWlans = getResources().getStringArray(R.array.metting_wlans);
        mettingWlanValues = getResources().getStringArray(R.array.metting_wlan_values);
        mettingWlanTip = (TextView) findViewById(R.id.metting_wlan_tip);
        loadMeetingWalnSetting();

        metting3gs = getResources().getStringArray(R.array.metting_3gs);
        metting3gValues = getResources().getStringArray(R.array.metting_3g_values);
        metting3gTip = (TextView) findViewById(R.id.metting_3g_tip);
        loadMeeting3gSetting();
    }

    /**
     * sip号码
     */
    private void setSipText() {
        String sipNum = null;
        // A number is shown only when the login status is 3, the rpad info has a cornet and
        // meetings are enabled; otherwise null is set and the view stays empty.
        if (proxy.getStatus() == 3) {
            RpadInfo rpadInfo = proxy.getRpadInfo();
            if (rpadInfo != null && rpadInfo.getCornet() != null && proxy.isMettingEnable()) {
                sipNum = rpadInfo.getCornet();
            }
        }
        sipText.setText(sipNum);
    }

    /**
     * 接入方式选择
     *
     * @param view
     */
    public void onClickWlan(View view) {
        // Preselects the stored value's row, and tempIndex starts there, so OK without a tap saves
        // the current value again.
        int index = indexWlan(preferences.getMeetingWaln());
        tempIndex = index;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_meeting_select_wlan);
        builder.setSingleChoiceItems(R.array.metting_wlans, index, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Logging.i("wlan SingleChoice " + whichButton);
                // The pick is only remembered; nothing is stored until OK.
                tempIndex = whichButton;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Logging.i("wlan Positive " + whichButton);
                // tempIndex comes from the row in the labels array and is used to index the values
                // array, which relies on the two being paired.
                preferences.setMeetingWaln(mettingWlanValues[tempIndex]);
                loadMeetingWalnSetting();
            }
        });
        // Cancel drops the pick; the next open resets tempIndex from Preferences.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Shared by the WLAN and 3G dialogs; only one of them is open at a time.
     */
    private int tempIndex = 0;
    private String[] mettingWlans;
    private String[] mettingWlanValues;
    private String[] metting3gs;
    private String[] metting3gValues;

    /**
     * 3G网使用  选择
     *
     * @param view
     */
    public void onClick3g(View view) {
        // Same flow as onClickWlan, using the 3G arrays and preference.
        int index = index3g(preferences.getMeeting3g());
        tempIndex = index;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_meeting_select_3g);
        builder.setSingleChoiceItems(R.array.metting_3gs, index, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Logging.i("3g SingleChoice " + whichButton);
                tempIndex = whichButton;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Logging.i("3g Positive " + whichButton);
                preferences.setMeeting3g(metting3gValues[tempIndex]);
                loadMeeting3gSetting();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private void loadMeeting3gSetting() {
        String value = preferences.getMeeting3g();
        // Shows the label at the index of the stored value.
        metting3gTip.setText(metting3gs[index3g(value)]);
    }

    /**
     * Linear search: a null or empty value gives 0, a match gives its position, and an unknown
     * value runs the index to the array length and is clamped to the last entry, so with 3 values
     * an unknown one gives 2.
     */
    private int index3g(String value) {
        int index = 0;
        if (!TextUtils.isEmpty(value)) {
            for (String d : metting3gValues) {
                if (d.equals(value)) {
                    break;
                }
                index++;
            }

            if (index >= metting3gValues.length) {
                index = metting3gValues.length - 1;
            }
            return index;
        }
        return 0;
    }

    private void loadMeetingWalnSetting() {
        String value = preferences.getMeetingWaln();
        mettingWlanTip.setText(mettingWlans[indexWlan(value)]);
    }

    /**
     * Same rules for the WLAN values: an empty value gives 0 and an unmatched value gives the last
     * index.
     */
    private int indexWlan(String value) {
        int index = 0;
        if (!TextUtils.isEmpty(value)) {
            for (String d : mettingWlanValues) {
                if (d.equals(value)) {
                    break;
                }
                index++;
            }

            if (index >= mettingWlanValues.length) {
                index = mettingWlanValues.length - 1;
            }
            return index;
        }
        return 0;
    }


}
