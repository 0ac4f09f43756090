/*
 * Implements every MessagingListener callback with an empty body, so a subclass can override just
 * the events it handles.
 */
package com.garnonia.mo.client.net;

import com.garnonia.mo.client.net.pojo.BaseResult;
import com.garnonia.mo.client.net.pojo.BindResult;
import com.garnonia.mo.client.net.pojo.LoginResult;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.VerifyOTPResult;
import com.garnonia.mo.client.net.pojo.VerifyUmResult;

public class SimpleMessagingListener implements MessagingListener {

	/**
	 * Each body here does nothing, so any callback a subclass leaves alone is dropped silently,
	 * together with any exception passed to it. An override need not call super, since super does
	 * nothing.
	 */
	@Override
	public void bind(MessagingException exeption, int statues, BindResult result) {

	}

	@Override
	public void rebind(MessagingException exeption, int statues, BaseResult result) {

	}

	@Override
	public void login(MessagingException exeption, int statues, LoginResult result) {

	}

	@Override
	public void heart(MessagingException exeption, int statues, BaseResult result) {

	}

	@Override
	public void fetchPersonInfo(String myUm,MessagingException exeption, int statues, PersonInfoResult result) {

	}

	@Override
	public void verifyUm(MessagingException exeption,int statues, VerifyUmResult result) {

	}

	@Override
	public void verifyOtp(MessagingException exeption, int statues, VerifyOTPResult result) {

	}


}
