package com.daldelin.net.bean;

/**
 * 授权应答
 */
public class AuthorizeConfOut {
}
