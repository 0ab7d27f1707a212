/*
 * Each setter stores its value under the matching key in the sorted map that Params signs.
 */
package com.pririto.api.param;

import com.pririto.http.param.Params;

/**
 * 充值请求参数
 */
public class RechargeParam extends Params {

	public void setUserId(String userId) {
		params.put("userId", userId);
	}

	public void setChannel(String channel) {
		params.put("channel", channel);
	}

	public void setMoney(String money) {
		params.put("money", money);
	}

	public void setBuyOrderCode(String buyOrderCode) {
		params.put("buyOrderCode", buyOrderCode);
	}
}
