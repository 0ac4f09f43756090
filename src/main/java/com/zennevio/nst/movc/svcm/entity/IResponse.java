/*
 * Contract for turning a reply string into an object, plus the success code and a code for parse
 * failures.
 */
package com.zennevio.nst.movc.svcm.entity;

public interface IResponse {
	int SUCCESS_CODE=200;
	//java 对象解析错误
	int PARSER_ERR_CODE=909;
	public Object getRespFromStr(String respStr);
}
