package com.garnonia.mo.client;

/**通用配置信息
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
