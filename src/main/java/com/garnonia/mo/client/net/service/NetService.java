/*
 * Base contract for network services: a common success code and an abort call.
 */
package com.garnonia.mo.client.net.service;

/**
 * Pamo统一接口入口和公共接口
 */
public interface NetService {

	public static final int RESULT_CODE_COMMON_SUCCESSFUL = 200;
	
	/**
	 * 中断网络连接
	 */
	void abort();

}
