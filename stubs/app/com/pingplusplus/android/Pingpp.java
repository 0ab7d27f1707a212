// Plain stand-in for the Ping++ payment service: it sends nothing anywhere and answers every payment unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class Pingpp {
    private static final int REQUEST_CODE_PAYMENT = 1010;

    /**
     * Unlike the SDK, which opens a payment screen, this shows nothing and reports fail for any
     * parsable charge, cancel otherwise.
     */
    public static void createPayment(final Activity activity, String charge, String scheme) {
        String result = "fail";
        try {
            new JSONObject(charge);
        } catch (JSONException e) {
            result = "cancel";
        }
        final Intent data = new Intent().putExtra("pay_result", result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
