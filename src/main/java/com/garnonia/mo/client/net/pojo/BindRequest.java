package com.garnonia.mo.client.net.pojo;

/**
 * 终端绑定请求
 */
public class BindRequest extends BaseRequest {
}
