package com.pririto.api.param;

import com.pririto.api.ApiConfig;
import com.pririto.http.param.Params;
import com.pririto.utils.util.CryptUtil;

import java.util.TreeMap;

/**
 * 充值请求参数, 带签名
 */
public class RechargeParam extends Params {

	@Override
	public TreeMap<String, String> getParams() {
		params.put("sign", CryptUtil.sign(params, ApiConfig.HTTP_KEY));
		return params;
	}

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
