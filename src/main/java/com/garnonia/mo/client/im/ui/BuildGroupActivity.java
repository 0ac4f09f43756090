/*
 * Opens the group-creation screen inherited from QuickCreateGroupActivity, passing an empty member
 * list so the new group starts without invitees.
 */
package com.garnonia.mo.client.im.ui;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 创建群组：输入群名称后以当前账号创建，暂不邀请成员（与快速建群相同，成员列表为空）
 */
public class BuildGroupActivity extends QuickCreateGroupActivity {

	/**
	 * accountId/jid name the signed-in account; QuickCreateGroupActivity creates the group with
	 * the default account, which is that same one.
	 */
	public static void actionStart(Context context, long accountId, String jid) {
		Intent intent = new Intent(context, BuildGroupActivity.class);
		// The empty list under "_jid" is what leaves the created group with no invited members.
		intent.putExtra("_jid", new ArrayList<String>());
		context.startActivity(intent);
	}
}
