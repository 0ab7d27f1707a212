/*
 * Binds a delivery account by sending a UID and a shop number, a fixed deliver type of "1" and the
 * stored user's id through UserApi.deliverBound. The save button checks that both fields are
 * non-blank before login builds the request. The activity is its own VolleyListener: onStart shows
 * a blocking dialog, and onSuccess or onFaile closes it. An accepted response posts
 * "shop_status_change" on the common bus and finishes. A rejected one shows the server's message
 * and keeps the form.
 */
package com.pririto.activity;

import android.app.Activity;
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

public class MFDaDaSettingActivity extends GzBaseActivity implements View.OnClickListener, VolleyListener {
    private UserApi userApi;
    private FFUserPrefUtils userPrefUtils;
    private EditText username;
    private EditText password;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ff_activity_dadasetting);
        initView();
        initData();
    }


    public void initView() {
        mActivity = this;
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.save).setOnClickListener(this);
    }

    public void initData() {
        userPrefUtils = new FFUserPrefUtils(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Both values are trimmed before the check, so spaces alone are rejected. The
                // first empty field stops the check with its own toast.
                if ("".equals(username.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入商店ID", Toast.LENGTH_SHORT).show();
                } else if ("".equals(password.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入门店编码", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
                break;
        }
    }


    private void login() {
        UserParam param = new UserParam();
        // The field held in the view named password is sent as the shop number, not as a password.
        param.setDeliverUid(username.getText().toString().trim());
        param.setDeliverShopNo(password.getText().toString().trim());
        // The deliver type is fixed here, so this screen only ever binds that one type.
        param.setDeliverType("1");
        // Reads the stored user's id directly, so a logged-in user must exist when save is tapped.
        param.setUserId(userPrefUtils.getUser().getId());
        new UserApi(this).deliverBound(param, this);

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
        JSONHelper.getResultCode(response);
        dismissDialog();
        // Acceptance is decided from the response body; a body the server rejected still lands in
        // onSuccess.
        if (JSONHelper.isSuccess(response)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("event", "shop_status_change");
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The server's own message is shown and the activity stays open so the user can edit
            // and resubmit.
            Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFaile(VolleyError error, String tag) {
        // A transport failure only closes the dialog and toasts the error, leaving the entered
        // values in place.
        dismissDialog();
        ResultCode.toastVolleyError(mActivity, error);
    }
}
