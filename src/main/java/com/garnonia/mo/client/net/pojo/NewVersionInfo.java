/*
 * Serializable holder with two public string fields read and written directly; being Serializable,
 * it can be put into a Bundle or Intent extra.
 */
package com.garnonia.mo.client.net.pojo;

import java.io.Serializable;

/**
 * 最新版本信息
 */
public class NewVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 最新版本号
	 */
	public String version;

	/**
	 * 版本说明（html）
	 */
	public String remark;
}
