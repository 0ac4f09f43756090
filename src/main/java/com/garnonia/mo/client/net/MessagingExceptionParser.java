/*
 * Maps the code held by one MessagingException to a localized string from the app's resources,
 * using the given Context. Codes without a case fall back to the exception's own message.
 */
package com.garnonia.mo.client.net;

import android.content.Context;

import com.garnonia.mo.client.R;

/**
 * 错误码解析器
 */
public class MessagingExceptionParser {
	
	private MessagingException e;

	public MessagingExceptionParser(MessagingException e) {
		this.e=e;
	}
	
	public String getErrorMessage(Context ctx){
		String errorMessage;
		// Several codes share one message by falling through; for example 3001 reaches the same
		// error_server_data string as 2000 and 3000, and 4003 shares error_system with 4000.
		switch (e.getErrorCode()) {
		case 0:
		case MessagingException.ERROR_SERVER:
		case MessagingException.ERROR_SERVER_DATA:
		case MessagingException.ERROR_SERVER_DATA_EMPTY:
			errorMessage=ctx.getString(R.string.error_server_data);
			break;
		case MessagingException.ERROR_IO:
			errorMessage=ctx.getString(R.string.error_connect_server);
			break;
		case MessagingException.ERROR_IO_LOGIN:
			errorMessage=ctx.getString(R.string.error_io_login);
			break;
		// A bare 403 is not one of the class constants, but it still has its own forbidden
		// message.
		case 403:
			errorMessage=ctx.getString(R.string.error_sc_forbidden);
			break;
		case MessagingException.ERROR_SYSTEM:
		case MessagingException.ERROR_SYSTEM_NO_BIND:
		case MessagingException.ERROR_CREATE_DEVICE_ID:
			errorMessage=ctx.getString(R.string.error_system);
			break;
		case MessagingException.ERROR_SYSTEM_GET_VERSION_CODE:
			errorMessage=ctx.getString(R.string.error_system_get_version_code);
			break;
		case MessagingException.ERROR_IM_NOT_CONNECTED:
			errorMessage=ctx.getString(R.string.error_im_not_connect);
			break;
		case MessagingException.ERROR_IM_MUC_PASSWORD_NOT_CORRECT:
			errorMessage=ctx.getString(R.string.group_detail_joining_pw_not_correct);
			break;
		case MessagingException.ERROR_IM_MUC_JOIN_FAILED:
			errorMessage=ctx.getString(R.string.group_detail_joining_failed);
			break;
		case MessagingException.ERROR_IM_MUC_JOIN_TALK_FAILED:
			errorMessage=ctx.getString(R.string.group_detail_join_talk_failed);
			break;
		// Unlisted codes return getMessage(), which is null when the exception was built with only
		// an unlisted code.
		default:
			errorMessage = e.getMessage();
			break;
		}
		return errorMessage;
	}

}
