/*
 * Binds a Wi-Fi printer by sending its code and key, with the stored user's id, through
 * UserApi.deliverWifiBound. The screen has three panels, input, success and error, and every
 * handler sets all three so that exactly one is visible. initData jumps straight to the success
 * panel when SettingManager already lists Wi-Fi devices. An accepted response posts
 * "get_wifi_device_list" on the common bus and shows success. A rejected one shows the error
 * panel, whose back button returns to the input form. A network failure only toasts and leaves the
 * current panel.
 */
package com.pririto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.R;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.event.EventBus;
import com.pririto.http.VolleyListener;
import com.pririto.manager.SettingManager;
import com.pririto.model.DeliverWifi;
import com.pririto.utils.util.FFToast;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MFFeieSettingActivity extends GzBaseActivity implements View.OnClickListener, VolleyListener {
    private UserApi userApi;
    private FFUserPrefUtils userPrefUtils;
    private EditText username;
    private EditText password;
    private Activity mActivity;
    private LinearLayout error_layout;
    private LinearLayout success_layout;
    private LinearLayout input_layout;
    private RelativeLayout success_back;
    private RelativeLayout error_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ff_activity_feiesetting);
        initView();
        initData();
    }


    public void initView() {
        mActivity = this;
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.save).setOnClickListener(this);
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        success_layout = (LinearLayout) findViewById(R.id.success_layout);
        input_layout = (LinearLayout) findViewById(R.id.input_layout);
        success_back = (RelativeLayout) findViewById(R.id.success_back);
        success_back.setOnClickListener(this);
        error_back = (RelativeLayout) findViewById(R.id.error_back);
        error_back.setOnClickListener(this);
        // The input panel is the starting state; initData may override it right after this.
        input_layout.setVisibility(View.VISIBLE);
        success_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);
    }

    public void initData() {
        ArrayList<DeliverWifi> devices = SettingManager.getInstance().getDeliverWifis();
        // Any device already in SettingManager's list counts as bound, so the form is skipped and
        // the success panel shown.
        if (devices.size() > 0) {
            input_layout.setVisibility(View.GONE);
            success_layout.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
        }
        userPrefUtils = new FFUserPrefUtils(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Whitespace-only input counts as empty; the code is checked before the key, so
                // only one toast appears.
                if ("".equals(username.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入编码", Toast.LENGTH_SHORT).show();
                } else if ("".equals(password.getText().toString().trim())) {
                    FFToast.makeText(this, "请输入秘钥", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
                break;
            case R.id.success_back:
                // Leaving from the success panel closes the screen, while the error panel's back
                // button returns to the form below.
                finish();
                break;
            case R.id.error_back:
                // All three panels are reset, so the previously typed code and key are visible
                // again for correction.
                input_layout.setVisibility(View.VISIBLE);
                success_layout.setVisibility(View.GONE);
                error_layout.setVisibility(View.GONE);
                break;
        }
    }


    private void login() {
        UserParam param = new UserParam();
        // The view named username carries the printer code (sn) and the one named password carries
        // its key.
        param.setSn(username.getText().toString().trim());
        param.setKey(password.getText().toString().trim());
        // Reads the stored user's id directly, so a logged-in user must exist before save is
        // tapped.
        param.setUserId(userPrefUtils.getUser().getId());
        new UserApi(this).deliverWifiBound(param, this);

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
        // Acceptance comes from the response body; unlike the other setting screens, this one
        // stays open and swaps panels instead of finishing.
        if (JSONHelper.isSuccess(response)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("event", "get_wifi_device_list");
            // Posts the request as a map whose "event" key names it, on the common bus with
            // main-thread enforcement.
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
            input_layout.setVisibility(View.GONE);
            success_layout.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
        } else {
            // A rejected bind shows the error panel rather than a toast; its back button restores
            // the input form.
            input_layout.setVisibility(View.GONE);
            success_layout.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFaile(VolleyError error, String tag) {
        // A network-level failure closes the dialog and toasts the error, with no panel change, so
        // the form stays as typed.
        dismissDialog();
        ResultCode.toastVolleyError(mActivity, error);
    }
}
