package com.daldelin.net.bean;

/**
 * 审批应答
 */
public class ApproveConfOut {
}
