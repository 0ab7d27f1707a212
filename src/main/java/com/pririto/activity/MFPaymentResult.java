/*
 * Polls the server after payment to confirm the order and shows a ten-second countdown while it
 * waits. Two clocks run side by side. A java.util.Timer posts handler message 0 every second, and
 * each message triggers queryOrder unless a query is already in flight. A background thread counts
 * mTempTime down, posting message 1 each second and message 2 when it reaches zero. All view
 * changes happen on the main thread through the handler. Message 2 renders typeNum, which the
 * query callbacks set, and the success state later finishes with RESULT_OK. Leaving after a
 * failure posts pay_faile_back for the pay screen, while refresh resets the counters and reruns
 * bindViews and startTimer.
 */
package com.pririto.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.api.RechargeApi;
import com.pririto.api.ResultCode;
import com.pririto.api.param.RechargeParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.UserPrefUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MFPaymentResult extends GzBaseActivity implements View.OnClickListener, VolleyListener {

    private ImageView mZhifutupian;
    private Button mBack_zhifu;
    private TextView mZhifuzhuangtai;
    private TextView mZhifutishi;
    private Animation anim;
    private Timer timer2;
    private TimerTask timerTask2;
    private RechargeApi rechargeApi;
    /**
     * True from onStart until a callback; queryOrder and handler message 0 both skip while it is
     * set, so only one query is in flight at a time.
     */
    private boolean isQuery = false;
    private UserPrefUtils userPrefUtils;
    /**
     * Read by handler message 2 to choose the state to show, and by onKeyDown to choose how Back
     * closes the screen.
     */
    private int typeNum = 0;//0查询中，1成功，2失败
    private String money = "";
    private Button refresh;
    private String buyOrderCode;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);

        bindViews();
        startTimer();
    }

    private void bindViews() {
        userPrefUtils = new UserPrefUtils(this);
        rechargeApi = new RechargeApi(this);
        mZhifutupian = (ImageView) findViewById(R.id.circularButton1);
        mZhifuzhuangtai = (TextView) findViewById(R.id.zhifuzhuangtai);
        mZhifutishi = (TextView) findViewById(R.id.zhifutishi);
        mBack_zhifu = (Button) findViewById(R.id.back_zhifu);
        refresh = (Button) findViewById(R.id.refresh);
        mBack_zhifu.setOnClickListener(this);
        refresh.setOnClickListener(this);

        // The "" prefix always yields a String, so a missing extra becomes the text "null" rather
        // than a null value.
        buyOrderCode = "" + getIntent().getStringExtra("buyOrderCode");

        //动画
        anim = AnimationUtils.loadAnimation(this, R.anim.my_anim);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        // Starts the countdown thread, so every call to bindViews, including the one made by
        // refresh, starts a new countdown.
        setstate(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_zhifu:
                // 通知支付界面重新启用充值按钮
                HashMap<String, Object> oData = new HashMap<>();
                oData.put("event", "pay_faile_back");
                EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(oData);
                finish();
                break;
            case R.id.refresh:
                // Fields are reset before bindViews so the new countdown starts again from 10 and
                // the poll counter from 0; startTimer creates a fresh Timer if stopTimer has
                // already cleared it.
                isTimeOut = false;
                isQuery = false;
                count = 0;
                typeNum = 0;
                mTempTime = 10;
                bindViews();
                startTimer();
                break;
            default:
                break;
        }

    }

    /**
     * Volatile so that a reassignment made on the main thread is seen by an older countdown
     * thread, which then leaves its loop.
     */
    private static volatile Thread mThread = null;


    /**
     * type的状态
     * 0：正在获取支付结果
     * 1：支付成功
     * 2：支付失败
     */

    private void setstate(int type) {
        switch (type) {
            case 0:
                // mThread is assigned before start so the new thread passes its own identity check
                // on the first loop.
                mThread = new Thread(runnableSecondReader);
                mThread.start();
                mZhifuzhuangtai.setText(Html.fromHtml("正在获取支付结果" + "<font color=\"#f02020\">" + mTempTime + "</font>" + "秒<br> 支付成功后自动跳转"));
                mZhifutupian.setBackgroundResource(R.drawable.loading_pay);
                mZhifutupian.startAnimation(anim);

                break;
            case 1:
                //支付成功
                mZhifuzhuangtai.setText("支付成功,即将自动跳转");
                anim.cancel();
                mZhifutupian.clearAnimation();
                mZhifutupian.setBackgroundResource(R.drawable.pay_ok);
                // Message 3 arrives after 2000 ms; it sets RESULT_OK and finishes the screen.
                handler.sendEmptyMessageDelayed(3, 2000);
                break;
            case 2:
                //支付失败
                mBack_zhifu.setOnClickListener(this);
                mZhifuzhuangtai.setText("支付失败");
                mZhifutupian.clearAnimation();
                mZhifutupian.setBackgroundResource(R.drawable.pay_erro);
                mZhifutishi.setVisibility(View.VISIBLE);
                mBack_zhifu.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Ends the countdown loop; it is set by the thread itself at zero, by a successful query, and
     * by onDestroy.
     */
    boolean isTimeOut;
    /**
     * Decremented only by the countdown thread; from 10 it takes ten one-second steps, each
     * posting message 1, before reaching 0.
     */
    int mTempTime = 10;

    private Runnable runnableSecondReader = new Runnable() {
        @Override
        public void run() {
            // A countdown started again by refresh replaces this one, so only the latest thread counts.
            while (!isTimeOut && mThread == Thread.currentThread()) {
                if (mTempTime > 0) {
                    Log.i("TimeOutManager", mTempTime + "");
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mTempTime--;
                    handler.sendEmptyMessage(1);
                } else if (mTempTime == 0) {
                    isTimeOut = true;
                    handler.sendEmptyMessage(2);
                }
            }
        }
    };

    private void queryOrder() {
        Log.i("test", "queryOrder + into");
        // Protects against a second query in flight at the same time.
        if (isQuery) {
            return;
        }
        RechargeParam oRequest = new RechargeParam();
        oRequest.setBuyOrderCode(buyOrderCode);
        oRequest.setUserId(new FFUserPrefUtils(this).getUser().getId());
        rechargeApi.queryOrder(oRequest, this);
    }

    @Override
    public void onStart(String s) {
        isQuery = true;
    }

    @Override
    public void onSuccess(String result, String s) {
        isQuery = false;
        // A result code of 200 means the order is confirmed: polling stops, the countdown loop
        // ends, and message 2 renders the success state after 1000 ms. Any other code sets the
        // failure state but keeps polling, and that state is shown when the countdown ends.
        if (JSONHelper.getResultCode(result) == 200) {
            Log.i("test", "queryOrder + success");
            dismissDialog();
            stopTimer();
            count = 0;
            isQuery = false;
            typeNum = 1;

            isTimeOut = true;

            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            typeNum = 2;
        }
    }

    @Override
    public void onFaile(VolleyError volleyError, String s) {
        Log.i("test", "queryOrder + stop");
        dismissDialog();
        isQuery = false;
        // A network error stops polling, and the failure is shown only when the countdown reaches
        // zero and posts message 2.
        stopTimer();
        typeNum = 2;
        ResultCode.toastVolleyError(this, volleyError);
    }

    /**
     * Counts poll ticks in handler message 0; the timer is stopped when it reaches 5.
     */
    private int count = 0;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The Timer first fires at 1 s, so ticks 1 to 4 may each query, and tick 5 at
                    // about 5 s stops polling; at most four queries run per countdown, while the
                    // countdown itself goes on to 10.
                    count++;
                    if (count == 5) {
                        count = 0;
                        isQuery = false;
                        dismissDialog();
                        stopTimer();
                        return;
                    }
                    if (isQuery) {
                        return;
                    }

                    queryOrder();
                    break;

                case 1:
                    mZhifuzhuangtai.setText(Html.fromHtml("正在获取支付结果" + "<font color=\"#f02020\">" + mTempTime + "</font>" + "秒<br> 支付成功后自动跳转"));
                    break;
                case 2:
                    setstate(typeNum);
                    break;
                case 3:
                    setResult(RESULT_OK);//结果码
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop at its next check and cancels polling.
        isTimeOut = true;
        stopTimer();
    }

    private void startTimer() {
        // A cancelled Timer cannot schedule again, so stopTimer clears the field and a new Timer
        // is created here.
        if (timer2 == null) {
            timer2 = new Timer();
        }
        timerTask2 = new CountDownTimerTask2();
        // First run after 1000 ms, then every 1000 ms.
        timer2.schedule(timerTask2, 1000, 1000);
    }

    private void stopTimer() {
        if (null != timer2) {
            timer2.cancel();
            timer2 = null;
        }
        if (null != timerTask2) {
            timerTask2.cancel();
        }
    }

    class CountDownTimerTask2 extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts a message and the handler does the
            // work on the main thread.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 查询中拦截返回键；失败时通知支付界面后关闭，成功时返回结果后关闭。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The query state is recognised by the status text, which both setstate(0) and message
            // 1 write; while it is shown, Back is blocked with a toast. The method always returns
            // false without calling super, so Back closes the screen only through the branches
            // below.
            if (mZhifuzhuangtai.getText().toString().contains("正在获取支付结果")) {
                Toast.makeText(this, "正在查询支付结果", Toast.LENGTH_SHORT).show();
            } else {
                if (typeNum == 2) {
                    // 通知支付界面重新启用充值按钮
                    HashMap<String, Object> oData = new HashMap<>();
                    oData.put("event", "pay_faile_back");
                    EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(oData);
                    finish();
                }
                if (typeNum == 1) {
                    setResult(RESULT_OK);//结果码
                    finish();
                }
            }
        }
        return false;
    }
}
