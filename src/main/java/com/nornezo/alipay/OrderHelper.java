package com.nornezo.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The order of a payment in the form PayTask.pay takes: key="value" pairs joined by '&', to which
 * the caller adds the sign and its type.
 */
public class OrderHelper {

	/** The order: its number, subject, body and the amount in yuan. */
	public static String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		return "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"";
	}

	/** An order number of this client: month, day and time to the second, then five random digits. */
	public static String getOutTradeNo() {
		String time = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
		return time + String.format(Locale.US, "%05d", new Random().nextInt(100000));
	}

	/**
	 * The order's signature. Signing takes the merchant's private key, which belongs to the
	 * merchant's server and not to the app, and there is no such server here: the order goes
	 * unsigned, with an empty signature.
	 */
	public static String sign(String content) {
		return "";
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
