/*
 * Holds a shared map location (coordinates, address text and zoom) and converts it to and from
 * three forms: a PAParamItem body, a bare XML fragment and JSON. toItem and toXml write the same
 * four child tags (label, latitude, longitude, scale), and fromItem and fromXml read them back.
 * showAddress travels only through JSON. On failure, fromItem returns a partly filled object while
 * fromXml returns null.
 */
package com.garnonia.mo.im.common.entity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garnonia.smack.PAParamItem;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Location implements Serializable {
	private static final String TAG = "Im";

	private static final long serialVersionUID = -5372828194116084596L;
	
	/**
	 * 纬度
	 */
	private double latitude;
	/**
	 * 经度
	 */
	private double longitude;
	
	/**
	 * 位置
	 */
	private String locationAddress;
	
	/**
	 * 地图显示的位置
	 */
	private String showAddress;
	
	/**
	 * 位置缩放值
	 */
	private float locationZoom;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getShowAddress() {
		// Falls back to the location address while no display text is set. An object read from
		// item or XML form never carries showAddress, so it still shows its label.
		return showAddress==null?getLocationAddress():showAddress;
	}

	public void setShowAddress(String showAddress) {
		this.showAddress = showAddress;
	}

	public float getLocationZoom() {
		return locationZoom;
	}

	public void setLocationZoom(float locationZoom) {
		this.locationZoom = locationZoom;
	}
	
	public PAParamItem toItem(){
		PAParamItem item = new PAParamItem("body");
		// Numbers are written with String.valueOf, so latitude 31.2 becomes "31.2" and a zoom of
		// 15 becomes "15.0". Double.parseDouble and Float.parseFloat read these back unchanged.
		item.addAttribute("xmlns", "paic:msg:extbody");
		item.addChild(new PAParamItem("label", this.locationAddress));
		item.addChild(new PAParamItem("latitude", String.valueOf(this.latitude)));
		item.addChild(new PAParamItem("longitude", String.valueOf(this.longitude)));
		item.addChild(new PAParamItem("scale", String.valueOf(this.locationZoom)));
		return item;
	}
	
	public static Location fromItem(PAParamItem item){	
		Location l = new Location();
		// The setters run in tag order, and any exception stops the rest. For example, if latitude
		// fails to parse, the label is kept but longitude and zoom stay 0. The exception is logged
		// and the partial object is still returned.
		try {
			l.setLocationAddress(item.getChild("label").getValue());
			l.setLatitude(Double.parseDouble(item.getChild("latitude").getValue()));
			l.setLongitude(Double.parseDouble(item.getChild("longitude").getValue()));
			l.setLocationZoom(Float.parseFloat(item.getChild("scale").getValue()));
		} catch (Exception e) {
			Log.w(TAG, "", e);
		}
		return l;
	}
	
	public String toXml(){
		StringBuilder builder = new StringBuilder();
		
		builder.append(new PAParamItem("label", this.locationAddress).toString());
		builder.append(new PAParamItem("latitude", String.valueOf(this.latitude)).toString());
		builder.append(new PAParamItem("longitude", String.valueOf(this.longitude)).toString());
		builder.append(new PAParamItem("scale", String.valueOf(this.locationZoom)).toString());
		
		return builder.toString();
	}
	
	public static Location fromXml(String xml){
		try {
			Location l = new Location();
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			int type;
			// Checks every start tag whatever its nesting, so a wrapping body element is passed
			// over. A repeated tag overwrites the earlier value, and empty or non-text content
			// leaves the field at its default.
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					final String cur = parser.getName();
					if ("label".equals(cur)){
						final String content = parserContent(parser);
						if (!TextUtils.isEmpty(content)){
							l.setLocationAddress(content);
						}
					} else if ("latitude".equals(cur)){
						final String content = parserContent(parser);
						if (!TextUtils.isEmpty(content)){
							l.setLatitude(Double.parseDouble(content));
						}
					} else if ("longitude".equals(cur)){
						final String content = parserContent(parser);
						if (!TextUtils.isEmpty(content)){
							l.setLongitude(Double.parseDouble(content));
						}
					} else if ("scale".equals(cur)){
						final String content = parserContent(parser);
						if (!TextUtils.isEmpty(content)){
							l.setLocationZoom(Float.parseFloat(content));
						}
					}
				}
			}
			return l;
		} catch (Exception e) {
			Log.w(TAG, "", e);
		}
		return null;
	}
	
	private static String parserContent(XmlPullParser parser) throws XmlPullParserException, IOException{
		// Reads only the token right after the start tag. Text is returned, while an element that
		// is empty or begins with nested markup yields null.
		int token = parser.next();
		if (XmlPullParser.TEXT == token) {
			return parser.getText();
		}
		return null;
	}
	
	public String toJson(){
		// Gson writes every instance field, including showAddress, which the item and XML forms
		// leave out. The static fields are skipped.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public static Location fromJson(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, Location.class);
	}

	@Override
	public String toString() {
		return "Location [latitude=" + latitude + ", longitude=" + longitude
				+ ", locationAddress=" + locationAddress + ", locationZoom="
				+ locationZoom + "]";
	}
}
