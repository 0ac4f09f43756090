package com.garnonia.mo.client.net.pojo;

/**
 * 终端绑定结果
 */
public class BindResult extends BaseResult {
}
