package com.calranex.cordova.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the merchant server's answer, a JSON object with tn, errmsg, qyOrderNO and orderNO.
 */
public class TnAnalysis {
	private final String answer;

	public TnAnalysis(String answer) {
		this.answer = answer;
	}

	/**
	 * Never null: an answer that cannot be read gives a TnObj whose errmsg says so.
	 */
	public SdUnionPay.TnObj getTn() {
		SdUnionPay.TnObj tnObj = new SdUnionPay.TnObj();
		try {
			JSONObject json = new JSONObject(answer);
			tnObj.setTn(text(json, "tn"));
			tnObj.setErrmsg(text(json, "errmsg"));
			tnObj.setQyOrderNO(text(json, "qyOrderNO"));
			tnObj.setOrderNO(text(json, "orderNO"));
		} catch (JSONException e) {
			tnObj.setErrmsg("无法读取交易流水号：" + answer);
		}
		return tnObj;
	}

	/** An absent, null or empty value reads as null. */
	private static String text(JSONObject json, String key) {
		String value = json.isNull(key) ? "" : json.optString(key);
		return value.length() == 0 ? null : value;
	}
}
