package com.garnonia.mo.client.greeting;

/**
 * 问候卡片实体
 *
 */
public class GreetingCard {
    /**
     * 图片资源Id
     */
    public int resId;

    /**
     * 卡片的网络链接
     */
    public String httpUrl;
}
