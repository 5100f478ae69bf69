package com.welvemex.data;

import org.json.JSONObject;

/**
 * A recharge order made by alipayCharge: the server's order number, subject, notify address and its
 * signature of the order; the app adds the amount it asked for.
 */
public class AlipayOrderInfo {

	private final String orderId;
	private final String subject;
	private final String notifyUrl;
	private final String sign;
	/**
	 * The server answer has no amount, so setMoney must be called before getOrderString; otherwise
	 * total_fee is "null".
	 */
	private String money;

	public AlipayOrderInfo(JSONObject result) {
		// optString gives "" for a missing key.
		orderId = result.optString("orderId");
		subject = result.optString("subject");
		notifyUrl = result.optString("notifyUrl");
		sign = result.optString("sign");
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/** The order in the form the Alipay SDK's PayTask takes. */
	public String getOrderString() {
		// Each value goes between double quotes as is, and sign_type is always "RSA".
		return "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&total_fee=\"" + money + "\"&notify_url=\""
				+ notifyUrl + "\"&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}
}
