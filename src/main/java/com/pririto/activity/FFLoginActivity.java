/*
 * Login screen that checks the phone and password fields, sends the phone with an MD5 hash of the
 * password, and on success stores the credentials and user before leaving. The layout is picked by
 * ApiConfig.app_packageName. After a successful login, orderPrintFinish reports every locally
 * stored Order as printed and deletes them once the server accepts. It then opens the main screen
 * or the pay screen depending on the flavour and the user's remaining expiry days. The activity
 * registers on the common event bus in initData and unregisters in onDestroy. The back key sends
 * the whole task to the background instead of closing the screen.
 */
package com.pririto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.GuZhiApplication;
import com.pririto.R;
import com.pririto.api.ApiConfig;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.db.CommentDbHelper;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.model.FFUser;
import com.pririto.model.Order;
import com.pririto.model.result.UserData;
import com.pririto.utils.util.CryptUtil;
import com.pririto.utils.util.FFToast;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;
import com.pririto.utils.util.StringUtils;

import java.util.List;

public class FFLoginActivity extends GzBaseActivity implements View.OnClickListener, VolleyListener {
    private int type = 0;
    private EditText username, password;
    private RelativeLayout tvFindPsw;
    private UserApi userApi;
    private FFUserPrefUtils userPrefUtil;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses between two layouts by build flavour; both must hold the view ids initView looks
        // up.
        if(ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
            setContentView(R.layout.ff_activity_login);
        }else if(ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)) {
            setContentView(R.layout.ff_activity_login_cut);
        }
        initView();
        initData();
    }

    public void initView() {
        mActivity = this;
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        tvFindPsw = (RelativeLayout) findViewById(R.id.tv_findpsw);
        tvFindPsw.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    public void initData() {
        userApi=new UserApi(this);
        userPrefUtil = new FFUserPrefUtils(this);
        // Paired with unregister in onDestroy so the bus drops this activity when it is destroyed.
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Input is trimmed first, so whitespace alone counts as empty.
                if ("".equals(username.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(password.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                login();
                break;
            case R.id.tv_findpsw:
                Intent findPswIntent = new Intent(this, FFPhoneVerificationActivity2.class);
                startActivity(findPswIntent);
                break;
            case R.id.btn_register:
                Intent intent = new Intent(this, FFPhoneVerificationActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void login(){
        UserParam params = new UserParam();
        params.setPhone(username.getText().toString().trim());
        // Only the MD5 hash of the trimmed password is sent; the same hash is saved on success.
        params.setPwd(CryptUtil.md5(password.getText().toString().trim()));
        userApi.login(params,this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Moves the task to the background; returning true consumes the key so the activity is
            // not finished.
            moveTaskToBack(true);
            flag = true;
        }
        return flag;
    }

    @Override
    public void onStart(String tag) {
        // Runs for requests that use this activity as listener, which here is only login.
        showDialog(StringUtils.getString(R.string.logining), false);
    }

    @Override
    public void onSuccess(String response, String tag) {
        JSONHelper.getResultCode(response);
        dismissDialog();
        // The tag is the endpoint path and tells responses apart; only the login path is handled.
        if ("v1/user/login.do".equals(tag)) {
            if (JSONHelper.isSuccess(response)) {
                UserData userData = (UserData) JsonUtil.getMode(response, UserData.class);
                if (userData != null) {
                    FFUser user = userData.getData();
                    if (user != null) {
                        user.setToken(userData.getData().getToken());
                        // 用户信息
                        userPrefUtil.saveName(username.getText().toString().trim());
                        userPrefUtil.savePSW(CryptUtil.md5(password.getText().toString().trim()));
                        userPrefUtil.setIsLogin(true);
                        userPrefUtil.saveUser(user);
                        // The application is marked logged in before the order sync, so that state
                        // holds even if the sync fails.
                        GuZhiApplication.getInstance().login();
                        // Navigation away from this screen happens only inside orderPrintFinish.
                        orderPrintFinish();
                    }
                }
            } else {
                // A server-side failure shows its message and leaves the user on this screen.
                FFToast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onFaile(VolleyError volleyError, String tag) {
        dismissDialog();
        ResultCode.toastVolleyError(mActivity, volleyError);
    }

    private void orderPrintFinish() {
        final CommentDbHelper mDbHelper = new CommentDbHelper<>();
        final List<Order> list = mDbHelper.queryForAll(Order.class);
        String orderIds = "";
        // Joins all stored order ids with commas, e.g. ids 5 and 8 give "5,8".
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Order order = list.get(i);
                if (i == list.size() - 1) {
                    orderIds = orderIds + order.getOrderId();
                } else {
                    orderIds = orderIds + order.getOrderId() + ",";
                }
            }
            UserParam param = new UserParam();
            param.setOrderIds(orderIds);
            // Reads the user just saved by onSuccess.
            param.setUserId(userPrefUtil.getUser().getId() + "");
            // Uses its own listener, so the activity's onStart and onSuccess do not see this
            // request and no progress dialog appears.
            new UserApi(this).orderPrintFinish(param, new VolleyListener() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String response, String tag) {
                    if (JSONHelper.isSuccess(response)) {
                        if (list.size() > 0) {
                            for (Order order : list) {
                                // Local orders are deleted only after the server confirms.
                                mDbHelper.remove(order);
                            }
                        }
                        // The ALL flavour always goes to the main screen; SUPERAIDE sends users
                        // with zero or negative expiry days to the pay screen.
                        if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                            Intent intent2 = new Intent(mActivity, FFMainActivity.class);
                            startActivity(intent2);
                            finish();
                        } else if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)) {
                            FFUserPrefUtils userPrefUtils = new FFUserPrefUtils(mActivity);
                            if (userPrefUtils.getUser().getExpireDay() <= 0) {
                                Intent intent = new Intent(mActivity, MFPayActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent2 = new Intent(mActivity, FFMainActivity.class);
                                startActivity(intent2);
                                finish();
                            }
                        }
                    } else {
                        // On rejection the orders stay stored and the user stays on the login
                        // screen.
                        Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFaile(VolleyError volleyError, String tag) {
                    // A network failure here also leaves the user on this screen with the orders
                    // kept.
                    ResultCode.toastVolleyError(mActivity, volleyError);
                }
            });
        } else {
            // With no stored orders no request is made, and the expiry check runs whatever the
            // flavour.
            if (new FFUserPrefUtils(mActivity).getUser().getExpireDay() <= 0) {
                Intent intent = new Intent(mActivity, MFPayActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent2 = new Intent(mActivity, FFMainActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }

}
