/*
 * Holds a shared contact card (jid, hid, nickname and album) and converts it to and from three
 * forms: a PAParamItem body, a bare XML fragment of four child tags, and JSON via Gson. toItem and
 * toXml write the same tags that fromItem and fromXml read back. On failure, fromItem logs and
 * returns a partly filled card, while fromXml logs and returns null.
 */
package com.garnonia.mo.im.common.entity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garnonia.smack.PAParamItem;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VCard {

	private static final String TAG = "Im";

	private String jid;
	
	private String hid;
	
	private String nickname;
	
	private String album;
	
	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public PAParamItem toItem(){
		PAParamItem item = new PAParamItem("body");
		// Uses the same body element and namespace as Location's toItem. Only the child tags
		// differ: jid, hid, nickname and album instead of label, latitude, longitude and scale.
		item.addAttribute("xmlns", "paic:msg:extbody");
		
		item.addChild(new PAParamItem("jid", getJid()));
		item.addChild(new PAParamItem("hid", getHid()));
		item.addChild(new PAParamItem("nickname", getNickname()));
		item.addChild(new PAParamItem("album", getAlbum()));
		return item;
	}
	
	public static VCard fromItem(PAParamItem item){	
		VCard v = new VCard();
		// Children are read in order, and the first exception stops the rest. For example, if the
		// hid child cannot be read, jid is kept while hid, nickname and album stay null.
		try {
			v.setJid(item.getChild("jid").getValue());
			v.setHid(item.getChild("hid").getValue());
			v.setNickname(item.getChild("nickname").getValue());
			v.setAlbum(item.getChild("album").getValue());
		} catch (Exception e) {
			Log.w(TAG, "", e);
		}
		return v;
	}
	
	public String toXml(){
		StringBuilder builder = new StringBuilder();
		builder.append(new PAParamItem("jid", getJid()).toString());
		builder.append(new PAParamItem("hid", getHid()).toString());
		builder.append(new PAParamItem("nickname", getNickname()).toString());
		builder.append(new PAParamItem("album", getAlbum()).toString());
		return builder.toString();
	}
	
	public static VCard fromXml(String xml){
		try {
			VCard v = new VCard();
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			int type;
			// Every start tag is checked whatever its depth, and a repeated tag overwrites the
			// earlier value. An empty or non-text element leaves that field null, since
			// TextUtils.isEmpty rejects both null and empty text.
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					final String cur = parser.getName();
					if ("jid".equals(cur)){
						final String content = parserContent(parser);
						if (!TextUtils.isEmpty(content)){
							v.setJid(content);
						}
					} else if ("hid".equals(cur)){
						final String content = parserContent(parser);
						if (!TextUtils.isEmpty(content)){
							v.setHid(content);
						}
					} else if ("nickname".equals(cur)){
						final String content = parserContent(parser);
						if (!TextUtils.isEmpty(content)){
							v.setNickname(content);
						}
					} else if ("album".equals(cur)){
						final String content = parserContent(parser);
						if (!TextUtils.isEmpty(content)){
							v.setAlbum(content);
						}
					}
				}
			}
			return v;
		} catch (Exception e) {
			Log.w(TAG, "", e);
		}
		return null;

	}
	
	private static String parserContent(XmlPullParser parser) throws XmlPullParserException, IOException{
		// Looks only at the token after the start tag, so an element whose nested markup comes
		// before its text yields null.
		int token = parser.next();
		if (XmlPullParser.TEXT == token) {
			return parser.getText();
		}
		return null;
	}
	
	public String toJson(){
		// Gson writes the four instance fields under their Java names and skips the static TAG.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public static VCard fromJson(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, VCard.class);
	}

	@Override
	public String toString() {
		return "VCard [jid=" + jid + ", hid=" + hid + ", nickname=" + nickname
				+ ", album=" + album + "]";
	}
}
