/*
 * Entry screen for adding contacts, with handlers that start group search, person search, QR
 * scanning, group creation or talk creation. onCreate reads the account ID and JID from the launch
 * intent, and only the create-group and create-talk handlers pass them on. Each handler takes a
 * View and opens the matching screen.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.qr.QrCodeScanActivity;
import com.garnonia.mo.client.util.MoTCAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AddContactActivity extends BackActivity {

	//所在服务组织ID
	private long accountId;
	//当前节点JID
	private String jid;
	
	/**
	 * 启动方法
	 * @param activity
	 */
	public static void actionStart(Context activity,long accountId,String jid){
		// The extra keys written here are the ones onCreate reads back, so both places must change
		// together.
		Intent intent = new Intent(activity, AddContactActivity.class);
		intent.putExtra("_account_id", accountId);
		intent.putExtra("_jid", jid);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives account ID 0 and a null JID, and these are passed on unchanged.
		accountId = getIntent().getLongExtra("_account_id", 0);
		jid = getIntent().getStringExtra("_jid");
		setContentView(R.layout.activity_add_contact);
	}

	/**
	 * 查找群组
	 * @param v
	 */
	public void onClickSearchGroup(View v){
		GroupSearchActivity.actionStart(this);
	}
	
	/**
	 * 查找联系人
	 * @param v
	 */
	public void onClickSearchContact(View v){
		AddContactSearchActivity.actionStart(this);
	}
	
	/**
	 * 二维码扫描
	 * @param v
	 */
	public void onClickScan(View v){
		QrCodeScanActivity.actionStart(this);
	}
	
	/**
	 * 创建群组
	 * @param v
     */
	public void onClickCreateGroup(View v){
		// Besides starting the screen, this logs an analytics event whose map records the current
		// user's UID against the click-count key.
		BuildGroupActivity.actionStart(this, accountId, jid);
		// 统计 - 联系人>群组>创建群组
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("点击次数", LoginStatusProxy.Factory.getInstance().getUid());// 关键字，对应值
		MoTCAgent.onEvent(this, "联系人>群组>创建群组", "点击次数", map);
	}

	/**
	 * 创建会话
	 * @param v
     */
	public void onClickCreateTalk(View v){
		// The talk screen is started with a new, empty contact list plus this screen's account ID
		// and JID.
		ArrayList<MoContact> lists = new ArrayList<MoContact>();
		CreateTalkActivity.actionStart(this,lists, accountId, jid);
	}
	
}
