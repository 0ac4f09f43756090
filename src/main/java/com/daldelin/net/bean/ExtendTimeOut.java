package com.daldelin.net.bean;

/**
 * 延时应答
 */
public class ExtendTimeOut {
}
