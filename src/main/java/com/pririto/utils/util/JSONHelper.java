/*
 * Interprets server JSON replies that carry an integer "code" and sometimes a "msg". getResultCode
 * extracts the code, isSuccess treats code 0 as success and triggers application-level side
 * effects for some error codes, and getResultMsg returns the server's msg or a fixed text picked
 * by the code. None of the methods throws on bad input; parse failures are printed and turned into
 * fallback values.
 */
package com.pririto.utils.util;

import android.widget.Toast;

import com.pririto.GuZhiApplication;
import com.pririto.api.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    public static boolean isSuccess(String jsonStr) {
        int code = getResultCode(jsonStr);
        // For code 3 the application is asked for a new token, and the method still returns false.
        if (code == 3) {  //token错误时候需要重新获取数据
            GuZhiApplication.getInstance().getNewToken();
        } else if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE) && code == 104) {
            Toast.makeText(GuZhiApplication.getInstance(), "账号过期", Toast.LENGTH_SHORT).show();
            GuZhiApplication.getInstance().logout();
        }
        // The string is parsed a second time here, so a result of 0 gives true.
        return (getResultCode(jsonStr) == 0);
    }

    public static int getResultCode(String jsonStr) {
        // -2 comes back when the text is not a JSON object. If an object has no "code", optInt
        // yields 0, so {"msg":"x"} counts as success in isSuccess.
        int flag = -2;
        try {
            // Concatenation turns a null argument into the text "null", which is not an object, so
            // null input also yields -2.
            JSONObject json = new JSONObject("" + jsonStr);
            flag = json.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static String getResultMsg(String jsonStr) {
        String msg = "";
        try {
            JSONObject json = new JSONObject(jsonStr);
            msg = json.getString("msg");
        } catch (Exception ex) {
            ex.printStackTrace();
            int resultCode = getResultCode(jsonStr);
            if (resultCode == 100) {
                msg = "手机号已注册";
            } else if (resultCode == 101) {
                msg = "手机号不存在";
            } else if (resultCode == 102) {
                msg = "验证码码无效";
            } else if (resultCode == 103) {
                msg = "用户禁止登录";
            } else if (resultCode == 1) {
                msg = "签名错误";
            } else if (resultCode == 2) {
                msg = "网络链接错误";
            } else if (resultCode == 3) {
                msg = "token 错误";
            } else if (resultCode == 4) {
                msg = "内部错误,发生异常等";
            } else if (resultCode == 5) {
                msg = "参数错误";
            } else if (resultCode == 6) {
                msg = "请求错误，参数不足";
            } else if (resultCode == 7) {
                msg = "业务信息错误";
            } else if (resultCode == 8) {
                msg = "数据不存在";
            } else if (resultCode == 9) {
                msg = "网络响应错误";
            } else {
                msg = "错误码" + resultCode;
            }
        }
        return msg;
    }
}
