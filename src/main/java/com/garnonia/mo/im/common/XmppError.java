/*
 * Holds the error code 10201 for a request made while not connected.
 */
package com.garnonia.mo.im.common;

public interface XmppError {

    int NOT_CONNECTED_TO_SERVER = 10201;
}
