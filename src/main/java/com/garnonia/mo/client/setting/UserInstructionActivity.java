/*
 * Help menu whose click handlers open either a UserDetailActivity page for one help type or the
 * unlock flow. Most handlers also log an analytics event through MoTCAgent tagged with the current
 * user's id; the phone handler logs nothing.
 */
package com.garnonia.mo.client.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.bind.UnlockFlowActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.MoTCAgent;

import java.util.HashMap;

/**
 * 
 * 帮助
 * 
 */
public class UserInstructionActivity extends BackActivity {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, UserInstructionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_instruction);

    }

    public void onClickAppUser(View view) {
        UserDetailActivity.actionStart(this, UserDetailActivity.TYPE_APP_USE);
        // The event map holds a single entry: the page label as key and the logged-in user's id
        // from LoginStatusProxy as value.
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("快乐平安", LoginStatusProxy.Factory.getInstance().getUid());
        MoTCAgent.onEvent(this, "个人中心>使用手册>快乐平安", "快乐平安", eventMap);
    }

    public void onClickVideoUser(View view) {
        UserDetailActivity.actionStart(this, UserDetailActivity.TYPE_VIDEO_USE);
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("视频会议", LoginStatusProxy.Factory.getInstance().getUid());
        MoTCAgent.onEvent(this, "个人中心>使用手册>视频会议", "视频会议", eventMap);
    }

    /**
     * Unlike the other handlers, this opens its page without recording an event.
     */
    public void onClickPhoneUser(View view) {
        UserDetailActivity.actionStart(this, UserDetailActivity.TYPE_PHONE_USE);
    }

    public void onClickAccountUnlock(View view) {
        UnlockFlowActivity.actionStart(this);
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("解锁指南", LoginStatusProxy.Factory.getInstance().getUid());
        MoTCAgent.onEvent(this, "个人中心>使用手册>解锁指南", "解锁指南", eventMap);
    }
}
