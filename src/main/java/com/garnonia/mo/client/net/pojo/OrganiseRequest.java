/*
 * Request carrying uid and orgId as public fields on top of BaseRequest.
 */
package com.garnonia.mo.client.net.pojo;

public class OrganiseRequest extends BaseRequest {
	public String uid;
	public String orgId;
}
