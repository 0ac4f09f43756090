/*
 * Serializable holder for one advert's redirect URL, title, image and static-page flag, plus a
 * content URI constant and a parameter key constant.
 */
package com.garnonia.mo.client.net.pojo;

import android.net.Uri;

import java.io.Serializable;

public class AdvertData implements Serializable {
	/**
	 * Changing this value makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Content URI under the com.garnonia.mo.client.ims authority.
	 */
	public static final Uri ADVERT_URI = Uri.parse("content://com.garnonia.mo.client.ims/advertData");
	private String redirectUrl;
	private String titie;
	private String image;
	private String staticPageFag;
	/**
	 * Key string for the static-page flag; it is separate from the staticPageFag field and is not
	 * used inside this class.
	 */
	public static final String PARAM_IS_STATICPAGEFAG = "staticpagefag";
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getStaticPageFag() {
		return staticPageFag;
	}
	public void setStaticPageFag(String staticPageFag) {
		this.staticPageFag = staticPageFag;
	}
	public String getTitie() {
		return titie;
	}
	public void setTitie(String titie) {
		this.titie = titie;
	}
	
}
