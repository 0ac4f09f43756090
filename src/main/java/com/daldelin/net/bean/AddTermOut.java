package com.daldelin.net.bean;

/**
 * 增加会场应答
 */
public class AddTermOut {
}
