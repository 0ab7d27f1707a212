/*
 * Serves as one parameter bag for many user and order requests. Each setter puts one string under
 * a fixed key in Params' sorted map, so callers set only the fields a request needs, and getParams
 * signs whatever was set. Calling a setter again replaces the earlier value for that key.
 */
package com.pririto.api.param;

import com.pririto.http.param.Params;

/**
 * 接口请求参数: 每个setXxx放入参数xxx
 */
public class UserParam extends Params {

	/**
	 * Keys must match the server's names exactly. They are also part of the signed text, so
	 * renaming a key changes both the field sent and the signature.
	 */
	public void setUserId(String userId) {
		params.put("userId", userId);
	}

	public void setPhone(String phone) {
		params.put("phone", phone);
	}

	public void setPwd(String pwd) {
		params.put("pwd", pwd);
	}

	public void setVerifyCode(String verifyCode) {
		params.put("verifyCode", verifyCode);
	}

	public void setTarget(String target) {
		params.put("target", target);
	}

	public void setOrderId(String orderId) {
		params.put("orderId", orderId);
	}

	public void setOrderIds(String orderIds) {
		params.put("orderIds", orderIds);
	}

	public void setOpt(String opt) {
		params.put("opt", opt);
	}

	/**
	 * DistributionFragment uses this for paging: "0" asks for the first page, and later pages pass
	 * the last row's createAt.
	 */
	public void setTimestamp(String timestamp) {
		params.put("timestamp", timestamp);
	}

	/**
	 * Sent as text. DistributionFragment passes "20" for list pages and "1" when it only wants the
	 * total count.
	 */
	public void setPageSize(String pageSize) {
		params.put("pageSize", pageSize);
	}

	/**
	 * For delivery lists this carries the channel id, for example "1" for orders waiting to be
	 * accepted or "-1" for exceptions.
	 */
	public void setStatus(String status) {
		params.put("status", status);
	}

	public void setType(String type) {
		params.put("type", type);
	}

	public void setTime(String time) {
		params.put("time", time);
	}

	public void setState(String state) {
		params.put("state", state);
	}

	public void setShopId(String shopId) {
		params.put("shopId", shopId);
	}

	public void setSource(String source) {
		params.put("source", source);
	}

	public void setDeliverType(String deliverType) {
		params.put("deliverType", deliverType);
	}

	public void setDeliverUid(String deliverUid) {
		params.put("deliverUid", deliverUid);
	}

	public void setDeliverShopNo(String deliverShopNo) {
		params.put("deliverShopNo", deliverShopNo);
	}

	public void setReasonId(String reasonId) {
		params.put("reasonId", reasonId);
	}

	public void setTips(String tips) {
		params.put("tips", tips);
	}

	public void setSn(String sn) {
		params.put("sn", sn);
	}

	public void setKey(String key) {
		params.put("key", key);
	}

	public void setInviteCode(String inviteCode) {
		params.put("inviteCode", inviteCode);
	}

	public void setParam(String param) {
		params.put("param", param);
	}

	public void setId(String id) {
		params.put("id", id);
	}

	/**
	 * From here on the keys keep their underscored form, unlike the camelCase keys above.
	 */
	public void setDelay_sec(String delay_sec) {
		params.put("delay_sec", delay_sec);
	}

	public void setInterval_sec(String interval_sec) {
		params.put("interval_sec", interval_sec);
	}

	public void setNormal_sec(String normal_sec) {
		params.put("normal_sec", normal_sec);
	}

	public void setFixed_minute(String fixed_minute) {
		params.put("fixed_minute", fixed_minute);
	}

	public void setGt_minute(String gt_minute) {
		params.put("gt_minute", gt_minute);
	}

	public void setGt_money(String gt_money) {
		params.put("gt_money", gt_money);
	}

	public void setMax_money(String max_money) {
		params.put("max_money", max_money);
	}

	public void setPart_money(String part_money) {
		params.put("part_money", part_money);
	}

	public void setOne_km_minute(String one_km_minute) {
		params.put("one_km_minute", one_km_minute);
	}

	public void setTwo_km_minute(String two_km_minute) {
		params.put("two_km_minute", two_km_minute);
	}

	public void setThird_km_minute(String third_km_minute) {
		params.put("third_km_minute", third_km_minute);
	}

	public void setOther_km_minute(String other_km_minute) {
		params.put("other_km_minute", other_km_minute);
	}
}
