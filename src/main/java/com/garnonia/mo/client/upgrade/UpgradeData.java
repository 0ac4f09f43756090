/*
 * Serializable record of one upgrade offer, holding its version, prompt, download URL, local APK
 * path and the user's cancellation.
 */
package com.garnonia.mo.client.upgrade;

import java.io.Serializable;

/**
 * 自动更新数据实体
 */
public class UpgradeData implements Serializable {
	private static final long serialVersionUID = -6422049354361661307L;
	public String version;
	public String prompt;
	public String url;
	public boolean userCanceled;// 用户是否动作点击返回键功能。
	public String downFilePath;
}
