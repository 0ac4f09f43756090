package com.garnonia.mo.client.activity;

import android.app.Fragment;

/**
 *  管理不同Fragment 添加自定义的代码
 */
public interface FragmentInstallable {
    /**
     * 安装Fragment时 接口回调
     * @param fragment 自己本身
     */
	void onInstallFragment(Fragment fragment);

    /**
     * 卸载Fragment时 接口回调
     * @param fragment 自己本身
     */
	void onUninstallFragment(Fragment fragment);
}
