/*
 * Starts a recharge and drives the payment flow around it. A tap on the next button sends a fixed
 * recharge request through RechargeApi. This activity is also the VolleyListener, so onStart
 * disables the button and onSuccess reads the charge and order code out of the response's nested
 * data. It then hands the charge to the Pingpp payment screen, whose outcome comes back through
 * onActivityResult. A successful payment opens MFPaymentResult with the order code; a cancel or
 * failure re-enables the button. The activity stays registered on the common event bus from
 * onCreate to onDestroy, so a pay_faile_back event from the result screen can also re-enable the
 * button.
 */
package com.pririto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pingplusplus.android.Pingpp;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.api.RechargeApi;
import com.pririto.api.ResultCode;
import com.pririto.api.param.RechargeParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.model.result.PaymentRequest;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MFPayActivity extends GzBaseActivity implements View.OnClickListener, VolleyListener {
    private RelativeLayout rechargenext;
    private Activity mActivity;
    /**
     * Set from onStart until onSuccess or onFaile; getCharge returns early while it is set, so
     * repeated taps cannot send a second request.
     */
    private boolean isLoading = false;
    private FFUserPrefUtils userPrefUtils;
    private RechargeApi rechargeApi;// 请求接口
    /**
     * Filled with optString, so a missing key gives an empty string rather than an exception.
     */
    private String charge;//　充值请求返回的 charge 数据
    /**
     * Kept after the recharge response so onActivityResult can pass it to the result screen once
     * payment succeeds.
     */
    private String buyOrderCode;// 充值请求返回的订单号

    /**
     * 支付页面返回时的请求码
     */
    private static final int REQUEST_CODE_PAYMENT = 1010;
    /**
     * Differs from REQUEST_CODE_PAYMENT so that onActivityResult can tell the payment screen's
     * return from the result screen's return.
     */
    private static final int REQUEST_CODE_PAYSUCCESS = 2;// 支付结果界面返回的请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ff_activity_pay);

        initView();
        initData();
        // Registered after initView because the paySuccess subscriber touches rechargenext; every
        // post and unregister in these files uses the same key and ThreadEnforcer.MAIN.
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
    }

    public void initView() {
        // Kept so listener callbacks and intents have the activity as their Context.
        mActivity = this;
        rechargenext = (RelativeLayout) findViewById(R.id.rechargenext);
        rechargenext.setOnClickListener(this);
        findViewById(R.id.verification).setOnClickListener(this);
    }

    public void initData() {
        userPrefUtils = new FFUserPrefUtils(this);
        rechargeApi = new RechargeApi(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rechargenext:
                getCharge();
                break;
            case R.id.verification:
                Intent intent = new Intent(mActivity, MFActivationActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
    }

    /**
     * 充值请求监听器实现
     */
    @Override
    public void onStart(String s) {
        // Removing the listener disables the button until a failure path sets it again: the
        // non-success branch of onSuccess, onFaile, a cancel or failure in onActivityResult, or a
        // pay_faile_back event.
        rechargenext.setOnClickListener(null);
        isLoading = true;
        showDialog("请稍候", true);
    }

    @Override
    public void onSuccess(String result, String s) {
        isLoading = false;
        dismissDialog();
        if (JSONHelper.isSuccess(result)) {
            try {
                // The data field is itself parsed as a separate JSON object, so the response is
                // parsed twice: first the outer object, then the data string.
                String data = new JSONObject(result).optString("data");
                JSONObject jsonObject = new JSONObject(data);
                charge = jsonObject.optString("charge");
                buyOrderCode = jsonObject.optString("buyOrderCode");
                // The payment outcome is read in onActivityResult under REQUEST_CODE_PAYMENT.
                Pingpp.createPayment(mActivity, charge, "qwallet123456");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            rechargenext.setOnClickListener(MFPayActivity.this);
            Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFaile(VolleyError volleyError, String s) {
        isLoading = false;
        rechargenext.setOnClickListener(MFPayActivity.this);
        Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
        // Shows the generic toast first, then the error-specific message from ResultCode.
        ResultCode.toastVolleyError(this, volleyError);
        dismissDialog();
    }

    /**
     * 充值
     */
    private void getCharge() {
        if (isLoading) {
            return;
        }
        // The channel and amount are fixed strings, so each recharge asks for the same channel and
        // sum.
        PaymentRequest paymentRequest = new PaymentRequest("alipay", "99");//付款方式,付款金额

        RechargeParam oRequest = new RechargeParam();
        // Appending "" turns the numeric id into the String that setUserId takes here.
        oRequest.setUserId(userPrefUtils.getUser().getId() + "");
        oRequest.setChannel(paymentRequest.channel);
        oRequest.setMoney(paymentRequest.amount);
        rechargeApi.recharge(oRequest, this);
    }

    /**
     * onActivityResult 获得支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is handled; the outcome is read as a string from the pay_result
            // extra, with "success" and "cancel" checked and anything else treated as a failure.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    // 跳转到支付结果界面
                    Intent mIntent = new Intent(mActivity, MFPaymentResult.class);
                    // Passes the order code so the result screen can query the state of this
                    // order.
                    mIntent.putExtra("buyOrderCode", buyOrderCode);
                    startActivityForResult(mIntent, REQUEST_CODE_PAYSUCCESS);
                } else if ("cancel".equals(result)) {
                    Toast.makeText(mActivity, "支付取消", Toast.LENGTH_LONG).show();
                    rechargenext.setOnClickListener(MFPayActivity.this);
                } else {
                    Toast.makeText(mActivity, "支付失败", Toast.LENGTH_LONG).show();
                    rechargenext.setOnClickListener(MFPayActivity.this);
                }
            }
        } else if (requestCode == REQUEST_CODE_PAYSUCCESS) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
                // 发送支付成功事件
                HashMap<String, Object> oData = new HashMap<>();
                oData.put("event", "pay_success");
                // The posted map also reaches this activity's own paySuccess, which ignores it
                // because only pay_faile_back is acted on.
                EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(oData);

                // 回到主界面
                Intent itent = new Intent(mActivity, FFMainActivity.class);
                // The main screen is started in a new task, and finish then removes this pay
                // screen.
                itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(itent);
                finish();
            }
        }
    }


    /**
     * 返回键点击：已到期时 app 返回桌面，否则关闭当前界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnFalg = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Once the user has no days left before expiry, Back only sends the whole task to the
            // background so the app cannot be left through this screen; otherwise the screen just
            // closes.
            if (userPrefUtils.getUser().getExpireDay() <= 0) {
                moveTaskToBack(true);
            } else {
                finish();
            }
            returnFalg = true;
        }
        // Back is consumed with true; other keys return false without calling super.
        return returnFalg;
    }


    /**
     * 支付失败返回时，重新启用充值按钮
     */
    @Subscribe
    public void paySuccess(HashMap<String, Object> mHashMap) {
        // The event map is read through its "event" key; any other value, such as the pay_success
        // posted above, is ignored.
        String event_type = (String) mHashMap.get("event");
        if ("pay_faile_back".equals(event_type)) {
            rechargenext.setOnClickListener(MFPayActivity.this);
        }
    }
}
