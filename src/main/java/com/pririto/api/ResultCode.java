/*
 * Gathers the status numbers found in server replies, two HTTP status constants, and a helper that
 * turns a Volley failure into a long toast with a matching message.
 */
package com.pririto.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pririto.R;
import com.pririto.utils.util.FFToast;
import com.pririto.utils.util.StringUtils;

/**
 * 请求返回码
 */
public class ResultCode {
    public static final int SUCCESS = 0;        // 成功
    public static final int SIGNERROR = 1;        // 签名错误
    public static final int SERVERNETERROR = 2;        // 服务器异常
    public static final int STATIFYERROR = 3;        // 验证数据错误（传入的数据有误）
    public static final int EXCEPTIONERROR = 4;        // 程序异常
    public static final int DATAERROR = 5;        // 数据错误
    public static final int PARAMERROR = 6;        // 参数错误（传入的参数有误）
    public static final int WORKERROR = 7;        // 工作异常
    public static final int ERROR = -1;        // 信息错误
    public static final int USER_EXPIRE = 104;        //用户长时间未操作

    public class HttpStatusCode {
        public static final int REQUESTERROR = 404;
        public static final int SERVERERROR = 500;
    }

    /**
     * 请求异常显示提示信息
     */
    public static void toastVolleyError(Context context, VolleyError error) {
        // Any exception while building or showing the toast is printed and swallowed, so reporting
        // an error does not throw an Exception to the caller.
        try {
            // Order matters: in Volley, NoConnectionError extends NetworkError, so it is tested
            // first or it would get the general network message.
            if (error instanceof AuthFailureError) {
                FFToast.makeText(context, StringUtils.getString(R.string.resultcodecontent1), Toast.LENGTH_LONG).show();
            } else if (error instanceof NoConnectionError) {
                FFToast.makeText(context, StringUtils.getString(R.string.resultcodecontent2), Toast.LENGTH_LONG).show();

            } else if (error instanceof NetworkError) {
                // NetworkError and ServerError show the same string, resultcodecontent6.
                FFToast.makeText(context, StringUtils.getString(R.string.resultcodecontent6), Toast.LENGTH_LONG).show();

            } else if (error instanceof ParseError) {
                FFToast.makeText(context, StringUtils.getString(R.string.resultcodecontent3), Toast.LENGTH_LONG).show();

            } else if (error instanceof TimeoutError) {
                FFToast.makeText(context, StringUtils.getString(R.string.resultcodecontent4), Toast.LENGTH_LONG).show();

            } else if (error instanceof ServerError) {
                // The chain has no final else, so a plain VolleyError, or any type not listed,
                // shows no toast.
                FFToast.makeText(context, StringUtils.getString(R.string.resultcodecontent6), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
