/*
 * Shows a splash image, refreshes the image and link for the next launch in the background, and
 * then routes the user on into the app. onCreate starts loadStartupPage, which saves the link URL
 * in preferences and downloads the image to a fixed file. The image shown now comes from that file
 * if it decodes, and otherwise from a bundled drawable chosen by ApiConfig.app_packageName. With
 * no stored user id, a delayed message 1 calls goOn after 2 s. Otherwise loginAgain logs in with
 * the stored credentials, and orderPrintFinish reports and clears the locally stored orders; each
 * of its outcomes posts message 1 after 1 s. Tapping the image while a link is saved opens
 * GzWebViewActivity with startlink set, and that page calls goOn when it is left.
 */
package com.pririto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pririto.GuZhiApplication;
import com.pririto.R;
import com.pririto.api.ApiConfig;
import com.pririto.api.CommonApi;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.db.CommentDbHelper;
import com.pririto.http.VolleyListener;
import com.pririto.model.FFUser;
import com.pririto.model.Order;
import com.pririto.model.result.UserData;
import com.pririto.utils.GlideUtil.GlideUtils;
import com.pririto.utils.util.CommAppPrefUtils;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.FileUtility;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class GzSplashActivity extends GzBaseActivity implements View.OnClickListener {

    private LinearLayout rootlayout;
    private ImageView ll_shanp;
    private FFUser user;

    private TextView floatView;

    private WindowManager wm;
    private WindowManager.LayoutParams params;

    private FFUserPrefUtils userPrefUtils;

    /**
     * Set once a tap on the image has opened the link page; a message 1 that was already queued
     * still arrives, and this flag makes the handler skip goOn so the user is not routed a second
     * time.
     */
    private boolean onclick;
    private CommAppPrefUtils appPrefUtils;


    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity, the
     * main thread. Message 1 is the only one it acts on, and each waiting path in this class ends
     * by posting it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (onclick) {
                        break;
                    }
                    goOn(GzSplashActivity.this);
                    break;
            }
        }
    };

    /**
     * Goes on into the app from the splash, or from the page that a tap on it opened (startlink).
     */
    static void goOn(Activity from) {
        // Reads the user again from preferences instead of using a field, because
        // GzWebViewActivity also calls this method after the splash is gone; it also sees whatever
        // loginAgain saved, such as a refreshed expireDay.
        FFUser user = new FFUserPrefUtils(from).getUser();
        // An empty id means no saved login, so the login screen opens whatever the app variant.
        if ("".equals(user.getId())) {
            from.startActivity(new Intent(from, FFLoginActivity.class));
            from.finish();
        } else {
            // Only these two app_packageName values lead anywhere; for any other value a logged-in
            // user is neither moved on nor is `from` finished.
            if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                Intent intent = new Intent(from, FFMainActivity.class);
                from.startActivity(intent);
                from.finish();
            } else if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)) {
                // A subscription with no days left goes to the pay screen: expireDay 0 or -3 opens
                // MFPayActivity, and expireDay 1 opens the main screen.
                if (user.getExpireDay() <= 0) {
                    Intent intent = new Intent(from, MFPayActivity.class);
                    from.startActivity(intent);
                    from.finish();
                } else {
                    Intent intent = new Intent(from, FFMainActivity.class);
                    from.startActivity(intent);
                    from.finish();
                }
            }
        }
    }
    GlideUtils glideUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gz_splash);
        ll_shanp = (ImageView) findViewById(R.id.shanp);
        ll_shanp.setOnClickListener(this);
        rootlayout = (LinearLayout) findViewById(R.id.rootlayout);
        glideUtils = new GlideUtils();
        appPrefUtils = new CommAppPrefUtils(this);
        // Started first, but its image only reaches the file after a network reply and a
        // background download, so the file read below holds what an earlier launch stored.
        loadStartupPage();
        try {
            File file = new File("/data/data/com.pririto/bg/splash.jpg");
            if (file.exists()) {
                // The decode only checks that the file is a readable image; a partial or corrupt
                // download decodes to null and falls back to the bundled drawable like a missing
                // file does.
                Bitmap bp = BitmapFactory.decodeFile("/data/data/com.pririto/bg/splash.jpg");
                if (bp != null) {
                    glideUtils.Glidde_loadSplashImage(this, "/data/data/com.pririto/bg/splash.jpg", ll_shanp);
                } else {
                    if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                        ll_shanp.setImageResource(R.drawable.shanp);
                    } else if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)) {
                        ll_shanp.setImageResource(R.drawable.shanp2);
                    }
                }
            } else {
                if (ApiConfig.app_packageName.equals(ApiConfig.ALL)) {
                    ll_shanp.setImageResource(R.drawable.shanp);
                } else if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)) {
                    ll_shanp.setImageResource(R.drawable.shanp2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        userPrefUtils = new FFUserPrefUtils(this);
        user = userPrefUtils.getUser();
        // With no saved login there is nothing to refresh, so the splash just stays up for 2 s
        // before goOn sends the user to the login screen.
        if ("".equals(user.getId())) {
            mHandler.sendEmptyMessageDelayed(1, 2000);
        } else {
            loginAgain();
        }
    }

    /**
     * 重新登录后上报已打印订单
     */
    public void loginAgain() {
        // Reuses the phone and password saved at the last login, so no input is needed on the
        // splash.
        UserParam params = new UserParam();
        params.setPwd(userPrefUtils.getPSW());
        params.setPhone(userPrefUtils.getName());
        new UserApi(getApplicationContext()).login(params, new VolleyListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String response, String tag) {
                // On success the returned user replaces the stored one and the application is
                // marked logged in. orderPrintFinish then runs whenever the response parses to a
                // UserData, even if its inner user is null.
                if (JSONHelper.isSuccess(response)) {
                    UserData data = (UserData) JsonUtil.getMode(response, UserData.class);
                    if (data != null) {
                        FFUser fuser = data.getData();
                        if (fuser != null) {
                            userPrefUtils.setIsLogin(true);
                            fuser.setToken(data.getData().getToken());
                            userPrefUtils.saveUser(fuser);
                            GuZhiApplication.getInstance().login();
                        }
                        orderPrintFinish();
                    }
                } else {
                    // On a refused login the server message is shown and the app still goes on
                    // after 1 s; goOn then works from the user that was already stored.
                    Toast.makeText(GzSplashActivity.this, "" + JSONHelper.getResultMsg(response), Toast.LENGTH_SHORT)
                            .show();
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {
                ResultCode.toastVolleyError(GzSplashActivity.this, volleyError);
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }


    /**
     * 获取启动页的图片和链接, 下次启动时显示
     */
    private void loadStartupPage() {
        // Non-success replies and network failures are ignored, so the previous link and image
        // stay in place.
        new CommonApi(this).welcomeImage(new VolleyListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String response, String tag) {
                if (!JSONHelper.isSuccess(response)) {
                    return;
                }
                try {
                    final JSONObject data = new JSONObject(response).getJSONObject("data");
                    // optString gives an empty string when linkUrl is absent, and onClick treats
                    // an empty link as no link.
                    appPrefUtils.saveLinkUrl(data.optString("linkUrl"));
                    // The download runs on a plain thread so the UI thread does not wait on it.
                    // mkdirs creates the bg directory the first time, and the file is written
                    // where onCreate reads it on the next launch.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                new File("/data/data/com.pririto/bg").mkdirs();
                                FileUtility.loadFileFromUrl(data.optString("url"), "/data/data/com.pririto/bg/splash.jpg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(VolleyError volleyError, String tag) {
            }
        });
    }

    /**
     * Adds a 1×1 non-focusable TextView with transparent text as a system-alert window through the
     * application-context WindowManager.
     */
    private void createFloatView() {

        floatView = new TextView(this);
        floatView.setText(".");
        floatView.setTextColor(getResources().getColor(android.R.color.transparent));

        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();

        // 设置window type
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

        // 设置Window flag
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = 1;
        params.height = 1;

        wm.addView(floatView, params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shanp:
                // Holds the link saved by an earlier loadStartupPage; when it is empty the tap
                // does nothing and the timed flow goes on.
                String linkUrl = appPrefUtils.getLinkUrl();
                if (!"".equals(linkUrl)) {
                    onclick = true;
                    mHandler.removeMessages(0);
                    Intent intent = new Intent(GzSplashActivity.this, GzWebViewActivity.class);
                    intent.putExtra("url", linkUrl);
                    // startlink makes the web page call goOn when it is left, instead of only
                    // finishing, so the user still reaches the login or main screen.
                    intent.putExtra("startlink", true);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    // 传递orderIds给服务器,然后删除
    private void orderPrintFinish() {

        // Collects every stored Order and joins their ids with commas, with no comma after the
        // last; for example ids 5, 8 and 13 give "5,8,13".
        final CommentDbHelper mDbHelper = new CommentDbHelper<>();
        final List<Order> list = mDbHelper.queryForAll(Order.class);// 订单表的信息
        String orderIds = "";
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
            // Appending "" turns the user id into the string form the parameter takes.
            param.setUserId(userPrefUtils.getUser().getId() + "");
            new UserApi(this).orderPrintFinish(param, new VolleyListener() {

                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String response, String tag) {
                    // Rows are removed only after the server confirms; on an error reply or a
                    // network failure they stay in the table and are sent again after the next
                    // login.
                    if (JSONHelper.isSuccess(response)) {
                        // 从本地删除
                        if (list.size() > 0) {
                            for (Order order : list) {
                                mDbHelper.remove(order);
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        Toast.makeText(GzSplashActivity.this, "" + JSONHelper.getResultMsg(response),
                                Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }

                @Override
                public void onFaile(VolleyError volleyError, String tag) {
                    ResultCode.toastVolleyError(GzSplashActivity.this, volleyError);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            });
        } else {
            // With no stored orders no request is made, and the app goes on after the same 1 s
            // delay.
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }
}
