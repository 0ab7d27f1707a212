/*
 * Takes an activation code and binds it to the stored user through UserApi.userBoundCode. On
 * success it announces "pay_success" on the common event bus and opens the main screen. The
 * activity is its own VolleyListener: onStart shows a progress dialog, and onSuccess and onFaile
 * dismiss it before showing the result.
 */
package com.pririto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.utils.util.FFToast;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;

import java.util.HashMap;

public class MFActivationActivity extends GzBaseActivity implements View.OnClickListener, VolleyListener {

    private FFUserPrefUtils userPrefUtils;

    private EditText username;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ff_activity_activation);
        initView();
        initData();
    }

    public void initView() {
        mActivity = this;
        username = (EditText) findViewById(R.id.username);
        findViewById(R.id.save).setOnClickListener(this);

    }

    public void initData() {
        userPrefUtils = new FFUserPrefUtils(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Only emptiness is checked, after trimming, so a whitespace-only entry gets the
                // prompt and any other length is sent to the server.
                if ("".equals(username.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入8位激活码", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
                break;
        }
    }

    private void login() {
        UserParam params = new UserParam();
        params.setInviteCode(username.getText().toString().trim());
        // The code is bound to the user id saved at login.
        params.setUserId(userPrefUtils.getUser().getId());
        new UserApi(this).userBoundCode(params, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
    }

    @Override
    public void onStart(String tag) {
        showDialog("正在提交", false);
    }

    @Override
    public void onSuccess(String response, String tag) {
        dismissDialog();
        if (JSONHelper.isSuccess(response)) {
            Toast.makeText(mActivity, "验证成功", Toast.LENGTH_LONG).show();
            HashMap<String, Object> map = new HashMap<>();
            map.put("event", "pay_success");
            // Listeners on the EVENTBUS_COMMON bus receive a map whose "event" key is
            // "pay_success"; ThreadEnforcer.MAIN requires the post to come from the main thread,
            // which is where this callback runs.
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
            Intent intent = new Intent(mActivity, FFMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK starts the main screen in a new task, and this activity then
            // finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // A refused code shows the server message and leaves the screen open for another try.
            Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onFaile(VolleyError volleyError, String tag) {
        dismissDialog();
        ResultCode.toastVolleyError(mActivity, volleyError);
    }
}
