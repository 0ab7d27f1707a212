/*
 * Collects a shop ID and an app source, sends them with the stored user's id through
 * UserApi.bdBound, and closes once the server accepts. onClick requires both fields to be
 * non-blank before login runs. The activity is its own VolleyListener, so onStart shows a blocking
 * "submitting" dialog and onSuccess or onFaile dismisses it. An accepted response posts
 * "shop_status_change" on the common bus, shows a toast and finishes. A rejected response shows
 * the server's message and leaves the form open.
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

public class MFBaiduSettingActivity extends GzBaseActivity implements View.OnClickListener, VolleyListener {
    private UserApi userApi;
    private FFUserPrefUtils userPrefUtils;
    private EditText username;
    private EditText source;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ff_activity_baidusetting);
        initView();
        initData();
    }


    public void initView() {
        mActivity = this;
        username = (EditText) findViewById(R.id.username);
        source = (EditText) findViewById(R.id.source);
        findViewById(R.id.save).setOnClickListener(this);
    }

    public void initData() {
        userPrefUtils = new FFUserPrefUtils(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Trimming makes whitespace-only input count as empty. The shop ID is checked
                // first, so at most one toast appears per tap.
                if ("".equals(username.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入商店ID", Toast.LENGTH_SHORT).show();
                } else if ("".equals(source.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入应用来源", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
                break;
        }
    }


    private void login() {
        UserParam param = new UserParam();
        param.setShopId(username.getText().toString().trim());
        param.setSource(source.getText().toString().trim());
        // The id is read from the stored user directly, so a logged-in user must be present when
        // save is tapped.
        param.setUserId(userPrefUtils.getUser().getId());
        new UserApi(this).bdBound(param, this);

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
        // Success is judged from the response body, not the HTTP status; a rejected body still
        // arrives here.
        if (JSONHelper.isSuccess(response)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("event", "shop_status_change");
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The string concatenation passes makeText a String whatever getResultMsg returns; the
            // form stays for correction.
            Toast.makeText(mActivity, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFaile(VolleyError error, String tag) {
        dismissDialog();
        // Only transport-level failures take this path. The dialog is closed, a toast explains the
        // error and the form stays open.
        ResultCode.toastVolleyError(mActivity, error);
    }
}
