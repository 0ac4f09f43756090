package com.garnonia.mo.client.net.pojo;

/** A friend's details handed to a web page: the same fields as a phone contact. */
public class WebFriendsDetail extends WebPhoneContact {
}
