/*
 * Request body for placeList; only the session token is sent.
 */
package com.daldelin.net.bean;

/**
 * 地点列表 (placeList)
 */
public class PlaceListIn {
	public String token;
}
