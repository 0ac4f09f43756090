/*
 * Contract for parsing public-account replies into either a list of accounts or one account's
 * details.
 */
package com.garnonia.mo.im.common.adapter;

import com.garnonia.mo.im.common.entity.PublicAccount;
import com.garnonia.smack.packet.PAIQ;

import java.util.List;

public interface PublicAccountAdapter {
	
	// 解析公共账号模块查询结果
	public List<PublicAccount> change(PAIQ paiq);
	
	// 解析指定公共账号查询结果
	public PublicAccount change2Details(PAIQ paiq);

}
