/*
 * Holds three plain strings that InitTask copies from CPGlobaInfo. Nothing is checked or converted
 * here, so amount stays as fen text until Utils.formatAmount turns it into yuan.
 */
package com.lanvilio.chinapay.other;

/**
 * What the result screen shows of the order.
 */
public class PayInfo {
	private String merchantName;
	private String goodsName;
	/** in fen */
	private String amount;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
