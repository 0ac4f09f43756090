package com.daldelin.net.bean;

/**
 * 删除会议应答
 */
public class DeleteConferOut {
}
