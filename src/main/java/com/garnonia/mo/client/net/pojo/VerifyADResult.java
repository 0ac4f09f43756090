package com.garnonia.mo.client.net.pojo;

/**
 * 验证域密码返回结果
 * 
 */
public class VerifyADResult extends BaseResult {

}
