package com.zennevio.nst.movc.svcm.entity;

/**
 * svcm 请求 数据
 */
public  interface IRequest {
	/**
	 * 将 javabean 转换成 XMl字符串
	 */
	public String getReqAsXmlStr();
}
