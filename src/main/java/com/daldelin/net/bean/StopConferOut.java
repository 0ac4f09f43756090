package com.daldelin.net.bean;

/**
 * 结束会议应答
 */
public class StopConferOut {
}
