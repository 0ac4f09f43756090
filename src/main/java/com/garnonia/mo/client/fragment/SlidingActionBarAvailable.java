/*
 * Declares what an implementing screen must provide: title and menu changes, back, reload and home
 * navigation, loading indicators, and requests such as phone number, photo or versions that each
 * take a callback string.
 */
package com.garnonia.mo.client.fragment;

public interface SlidingActionBarAvailable {
	
	void changeTitle(String title);

	void showMenu(String id, String title);

	void hideMenu();

	void onTitle();

	void onRefresh();

	void back();
	
	void reload();

	void loadFinish();
	
	void toWLT(String BizContent);
	
	void getPhoneNumber(String callback);
	
	void getPasession(String callback);
	
	void alert(String message);
	
	void hideLoading();
	
	void showLoading();
	
	void getPhoto(String callback);

	void stopVoiceIdentify();
	
	void getClientVersion(String callback);
	
	void getSysVerison(String callback);
	
	void startVoiceIdentify(String data);
	
	void backToHome();
	
}
