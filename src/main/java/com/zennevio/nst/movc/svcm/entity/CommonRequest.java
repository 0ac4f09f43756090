/*
 * Adds the message id and token fields to BaseRequest, each tagged with the XML node name it maps
 * to; the URL goes straight up.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;
import com.zennevio.nst.movc.svcm.XmlNodeNames;

/**
 * svcm 请求公共部分：消息号和令牌，写在子类字段之后
 */
public class CommonRequest extends BaseRequest {
	@SvcmXmlAnno(name = XmlNodeNames.MSG_ID)
	protected int messageId;

	@SvcmXmlAnno(name = XmlNodeNames.TOKEN)
	protected String token;

	public CommonRequest(String url) {
		super(url);
	}
}
