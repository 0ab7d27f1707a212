/*
 * Registration screen where the user first requests an SMS code for a phone number, then submits
 * the phone, an MD5 hash of the password and the code. Both requests use this activity as listener
 * and are told apart by their tag path. The codeCanClick flag gates code requests: it is cleared
 * when a request is sent and set again on failure or when the countdown ends. The countdown runs
 * on a java.util.Timer that posts one message per second to a Handler, which decrements time and
 * updates the label on the thread the Handler was created on. A successful registration saves the
 * credentials and user and opens the main screen.
 */
package com.pririto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pririto.R;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.http.VolleyListener;
import com.pririto.model.FFUser;
import com.pririto.model.result.UserData;
import com.pririto.utils.util.CryptUtil;
import com.pririto.utils.util.FFToast;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;
import com.pririto.utils.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 */
public class FFPhoneVerificationActivity extends GzBaseTooolBarActivity implements View.OnClickListener, VolleyListener {
    private EditText phone, mess_code, password;
    private LinearLayout get_code_layout;
    private RelativeLayout submit;
    private TextView get_code_text;
    private FFUserPrefUtils userPrefUtils;
    /**
     * startTimer resets this to 60 before every countdown, so this starting value is never shown.
     */
    private int time = 120;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * False while a code request is pending or a countdown runs, so repeated taps send nothing.
     */
    private boolean codeCanClick = true;// 验证码可点击

    @Override
    public int getContentView() {
        return R.layout.ff_activity_phone_verification;
    }

    @Override
    public void setTitleBarView() {
        setCustomActionBar();
        title.setText("注册");
        main_back.setVisibility(View.VISIBLE);
        main_back.setOnClickListener(this);
    }

    @Override
    public void initView() {
        get_code_text = (TextView) findViewById(R.id.get_code_text);
        phone = (EditText) findViewById(R.id.phone);
        mess_code = (EditText) findViewById(R.id.mess_code);
        password = (EditText) findViewById(R.id.password);
        get_code_layout = (LinearLayout) findViewById(R.id.get_code_layout);
        get_code_layout.setOnClickListener(this);
        submit = (RelativeLayout) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        userPrefUtils = new FFUserPrefUtils(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                finish();
                break;
            case R.id.submit:
                hideSoftKeyboard();
                // 提交验证码
                if ("".equals(phone.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(password.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(mess_code.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Format checks come after the empty checks, so an empty field gets the more
                // specific message.
                if (!StringUtils.isPhoneNum(phone.getText().toString().trim())) {
                    FFToast.makeText(FFPhoneVerificationActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!StringUtils.isMatchPsw(password.getText().toString().trim())) {
                    FFToast.makeText(FFPhoneVerificationActivity.this, "请输入8-24位密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                oksubmit();
                break;
            case R.id.get_code_layout:
                // Taps during a pending request or countdown are ignored silently.
                if (codeCanClick) {
                    getCode();
                }

                break;

            default:
                break;
        }
    }

    private void getCode(){
        String strPhone = phone.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            FFToast.makeText(this, "请输入你的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!StringUtils.isPhoneNum(strPhone)) {
            FFToast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        UserParam param = new UserParam();
        param.setPhone(strPhone);
        param.setTarget("register");
        // Cleared before the request goes out so a second tap cannot send another while it is in
        // flight.
        codeCanClick = false;
        new UserApi(this).registerGetcode(param,this);
    }


    /**
     * Public and checks emptiness again itself, but does not repeat the format checks done in
     * onClick.
     */
    public void oksubmit() {
        if (TextUtils.isEmpty(this.phone.getText().toString().trim())) {
            FFToast.makeText(FFPhoneVerificationActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(this.mess_code.getText().toString().trim())) {
            FFToast.makeText(FFPhoneVerificationActivity.this, "请输入收到的验证码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(this.password.getText().toString().trim())) {
            FFToast.makeText(FFPhoneVerificationActivity.this, "请输入新的密码", Toast.LENGTH_SHORT).show();
        } else {
            String strPhone = phone.getText().toString().trim();
            String strPwd = password.getText().toString().trim();
            String strCode = mess_code.getText().toString().trim();
            UserParam param = new UserParam();
            param.setPhone(strPhone);
            // Stored hash and sent hash match, as in the login screen.
            param.setPwd(CryptUtil.md5(strPwd));// 密码MD5加密
            param.setVerifyCode(strCode);

            new UserApi(this).registerPhone(param, this);
        }
    }

    @Override
    public void onStart(String tag) {
        // Shows a different progress text per endpoint; other tags get no dialog.
        if("v1/sms/code.do".equals(tag)) {
            showDialog(StringUtils.getString(R.string.get_identifying), false);
        }else if("v1/user/register.do".equals(tag)) {
            showDialog(StringUtils.getString(R.string.get_login), false);
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        // Dismissed first for either endpoint, whether the result is success or not.
        dismissDialog();
        if("v1/sms/code.do".equals(tag)) {
            if (JSONHelper.isSuccess(response)) {
                FFToast.makeText(this, StringUtils.getString(R.string.checkverification), Toast.LENGTH_LONG).show();
                codeCanClick = false;
                // Keeps the button locked until the countdown reaches zero.
                startTimer();
            } else {
                // A server rejection unlocks the button at once, with no countdown.
                codeCanClick = true;
                FFToast.makeText(this, JSONHelper.getResultMsg(response), Toast.LENGTH_LONG).show();
            }

        }else if("v1/user/register.do".equals(tag)) {
            if (JSONHelper.isSuccess(response)) {
                UserData userData = (UserData) JsonUtil.getMode(response, UserData.class);
                if (userData != null) {
                    FFUser user = userData.getData();
                    if (user != null) {
                        user.setToken(userData.getData().getToken());
                        // 用户信息
                        userPrefUtils.saveName(phone.getText().toString().trim());
                        userPrefUtils.savePSW(CryptUtil.md5(password.getText().toString().trim()));
                        userPrefUtils.setIsLogin(true);
                        userPrefUtils.saveUser(user);
                        // Unlike login, registration goes straight to the main screen with no
                        // expiry check or order sync.
                        Intent intent = new Intent(this, FFMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } else {
                FFToast.makeText(this, JSONHelper.getResultMsg(response), Toast.LENGTH_LONG)
                        .show();
            }

        }
    }

    @Override
    public void onFaile(VolleyError volleyError, String tag) {
        dismissDialog();
        if ("v1/sms/code.do".equals(tag)) {
            // Only a failed code request unlocks the button; a failed registration leaves it as it
            // was.
            codeCanClick = true;
        }
        ResultCode.toastVolleyError(this, volleyError);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts ticks after the screen is gone.
        stopTimer();
    }

    private void startTimer() {
        // Label shows 60, then one tick per second: 59, 58 and so on down to 0.
        time = 60;
        get_code_text.setText(time + "");
        // stopTimer nulls the field because a cancelled java.util.Timer cannot schedule again; a
        // new one is made here.
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new CountDownTimerTask();
        // First tick after one second, then every second.
        timer.schedule(timerTask, 1000, 1000);

    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();// 退出计时器
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Created as a field during construction, so it is bound to the looper of the thread that
     * built the activity, and the view updates run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    time--;
                    // 更新视图
                    get_code_text.setText(time + "");
                    // At zero the timer stops, the count resets and the button unlocks with its
                    // original label.
                    if (time == 0) {
                        stopTimer();
                        time = 60;
                        codeCanClick = true;
                        get_code_text.setText("获取验证码");
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 倒计时任务
     */
    class CountDownTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, leaving all view work to the
            // handler.
            handler.sendEmptyMessage(0);
        }
    }

}
