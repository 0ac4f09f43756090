package com.daldelin.net.bean;

/**
 * 修改会议应答
 */
public class UpdateConferOut {
}
