/*
 * Holds the process-wide cookie store and pulls the PASESSION and PAMO_SESSION cookie values out
 * of it whenever a store is set. Registered observers are told each time the PASESSION value
 * changes. It can also copy the SSO token, or every stored cookie, into an Android WebView
 * CookieManager for a given URL. Setting the store and copying cookies both lock on the single
 * instance.
 */
package com.garnonia.mo.client.net.service;

import android.webkit.CookieManager;

import com.garnonia.mo.client.Debug;
import com.garnonia.mo.client.util.Logging;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * 作用：管理pamo所有cookies
 */
public class MoCookieManager {

	/**
	 * Eager singleton; the constructor is private, so every caller shares this one object.
	 */
	private static final MoCookieManager instance = new MoCookieManager();

	private static final String SSO_TOKEN_KEY = "PASESSION";

	private static final String PAMO_TOKEN_KEY = "PAMO_SESSION";

	private CookieStore cookieStore;

	private String ssoToken;

	private String pamoToken;

	private MoCookieManager() {
	}

	public static MoCookieManager getInstance() {
		return instance;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public static interface  Observer {
		public void onSsoTokenChange(String ssoToken);
	}

	/**
	 * The map serves as a concurrent set: only the keys matter, and each value is just this
	 * manager. Iterating the key-set view does not throw ConcurrentModificationException when
	 * observers are added or removed during a notification.
	 */
	private ConcurrentHashMap<Observer, Object> observersMap = new ConcurrentHashMap<MoCookieManager.Observer, Object>();
	private Set<Observer> observers = ((AbstractMap<Observer, Object>) observersMap).keySet();

	public void addObserver(Observer observer) {
		synchronized (observersMap) {
			// Adding the same observer twice keeps a single entry, so it is notified only once.
			observersMap.put(observer, this);
		}
	}

	public void removeObserver(Observer observer) {
		synchronized (observersMap) {
			observersMap.remove(observer);
		}
	}

	public void setCookieStore(CookieStore cookieStore) {
		synchronized (instance) {
			this.cookieStore = cookieStore;
			if(cookieStore == null || cookieStore.getCookies() == null) {
				return;
			}
			// The cookies are copied into a new list, so the loop does not iterate the list the
			// store returned.
			List<Cookie> cookies = new ArrayList<Cookie>(cookieStore.getCookies());
			for(Cookie cookie:cookies) {
				if(Debug.isDebugCookie()) {
					Logging.d("cookie:" + cookie);
				}
				// Names match case-insensitively. If several cookies share a name, the last one in
				// the list wins.
				if(SSO_TOKEN_KEY.equalsIgnoreCase(cookie.getName())) {
					String ssoToken = cookie.getValue();
					// Observers fire only when the value differs from the stored one: a null token
					// followed by "abc" notifies, but a second "abc" does not.
					if(this.ssoToken == null || !this.ssoToken.equals(ssoToken)) {
						this.ssoToken = ssoToken;
						notifySsoTokenChange(ssoToken);
					}
				} else if (PAMO_TOKEN_KEY.equalsIgnoreCase(cookie.getName())) {
					this.pamoToken = cookie.getValue();
				}
			}
		}
	}

	/**
	 * Called while the instance lock is held, so observer callbacks run inside that lock on the
	 * caller's thread.
	 */
	private void notifySsoTokenChange(String ssoToken) {
		for(Observer observer:observers) {
			observer.onSsoTokenChange(ssoToken);
		}
	}

	public void syncSsoToken(CookieManager cookieManager, String url) {
		// Sets only the SSO cookie; if none has been seen yet, the value written is the text
		// "null".
		cookieManager.setCookie(url, SSO_TOKEN_KEY + "=" + this.ssoToken);
	}

	public void syncCookie(CookieManager cookieManager, String url) {
		synchronized (instance) {
			if(this.cookieStore == null || this.cookieStore.getCookies() == null) {
				return;
			}
			List<Cookie> cookies = new ArrayList<Cookie>(cookieStore.getCookies());
			for(Cookie cookie:cookies) {
				// Only the name and value are copied; domain, path and expiry are not passed to
				// the WebView.
				String c = cookie.getName() + "=" + cookie.getValue();
				cookieManager.setCookie(url, c);
			}
			return;
		}
	}

	/**
	 * Before any PAMO_SESSION cookie has been seen, the returned string ends in "null".
	 */
	public String getMoToken() {
		return PAMO_TOKEN_KEY + "=" + this.pamoToken;
	}

	public String getSsoToken() {
		return SSO_TOKEN_KEY + "=" + this.ssoToken;
	}

}
