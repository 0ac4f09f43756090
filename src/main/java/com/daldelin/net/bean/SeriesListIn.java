/*
 * Request body for seriesList; only the session token is sent.
 */
package com.daldelin.net.bean;

/**
 * 系列列表 (seriesList)
 */
public class SeriesListIn {
	public String token;
}
