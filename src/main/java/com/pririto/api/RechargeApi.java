/*
 * Phone-recharge requests that record each endpoint path they send, so cancelAll can cancel them.
 */
package com.pririto.api;

import android.content.Context;

import com.pririto.api.param.RechargeParam;
import com.pririto.http.VolleyListener;

import java.util.ArrayList;

public class RechargeApi extends GuZhiApi {
    /**
     * Never cleared: after two recharge calls it holds URL_CHARGE twice, and cancelAll cancels
     * that path twice.
     */
    private ArrayList<String> tags;

    public RechargeApi(Context mContext) {
        super(mContext);
        tags = new ArrayList<>();
    }

    public void recharge(RechargeParam params, VolleyListener listener) {
        postCharge(ApiConfig.APIURL.URL_CHARGE, ApiConfig.APIURL.URL_CHARGE, params, listener);
        tags.add(ApiConfig.APIURL.URL_CHARGE);
    }

    public void queryOrder(RechargeParam params, VolleyListener listener) {
        postCharge(ApiConfig.APIURL.URL_QUERYORDER, ApiConfig.APIURL.URL_QUERYORDER, params, listener);
        tags.add(ApiConfig.APIURL.URL_QUERYORDER);
    }

    public void cancelAll() {
        for (String tag : tags) {
            cancel(tag);
        }
    }

}
