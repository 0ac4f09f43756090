/*
 * Callback contract for the messaging calls. Each method receives a MessagingException, an int
 * status and a typed result object, and fetchPersonInfo also receives the myUm string first.
 * SimpleMessagingListener gives all seven methods empty bodies.
 */
package com.garnonia.mo.client.net;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.BindResult;
import com.garnonia.mo.client.net.pojo.LoginResult;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.VerifyOTPResult;
import com.garnonia.mo.client.net.pojo.VerifyUmResult;

public interface MessagingListener {
	void bind(MessagingException exeption,int statues, BindResult result);
	void rebind(MessagingException exeption,int statues, BaseResult result);
	void login(MessagingException exeption, int statues, LoginResult result);
	void heart(MessagingException exeption, int statues, BaseResult result);
	void fetchPersonInfo(String myUm,MessagingException exeption,int statues,PersonInfoResult result);
	void verifyUm(MessagingException exeption,int statues,VerifyUmResult result);
	void verifyOtp(MessagingException exeption,int statues,VerifyOTPResult result);
}
