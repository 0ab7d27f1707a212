/*
 * Sends form-encoded POST requests and plain GET requests through the application's shared Volley
 * queue, and hands each result to a VolleyListener together with the caller's tag. Both POST
 * methods log the full URL with its query string and write each response or error to a file
 * through FileUtility. They also attach device, version and session headers, which are read from
 * the application singleton at the moment Volley sends the request. Every request is tagged, and
 * its tag is kept in a per-instance list, so cancel and cancelAll only reach requests that this
 * instance queued. For POST, the listener's onStart fires before queuing, then onSuccess or
 * onFaile follows unless the request is cancelled.
 */
package com.pririto.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pririto.GuZhiApplication;
import com.pririto.api.ApiConfig;
import com.pririto.http.param.Params;
import com.pririto.utils.util.DateUtils;
import com.pririto.utils.util.FileUtility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VolleyHttp {
    /**
     * Holds the tag of every request this instance queued, in order. A tag is added once per
     * request, so the same tag can appear several times.
     */
    private ArrayList<String> tags = new ArrayList<String>();
    private Context context;
    private RequestQueue mRequestQueue;

    /**
     * Both the context used for the version lookup and the queue are taken from the application
     * singleton rather than from the argument, so every instance shares one queue.
     */
    public VolleyHttp(Context contexts) {
        this.context = GuZhiApplication.getInstance();
        mRequestQueue = GuZhiApplication.getInstance().mRequestQueue;
    }

    /**
     * A null listener is rejected before anything is logged or queued. params must be non-null,
     * because getParams dereferences it when Volley encodes the body.
     */
    public void post(final String tag, String url, final Params params, final VolleyListener listener) {
        if (listener == null) {
            throw new NullPointerException("must set a listener to this post");
        }
        showUrl(url, params);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("url:", response);
                listener.onSuccess(response, tag);
                FileUtility.wirteToFile(tag + "    " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onFaile(volleyError, tag);
                FileUtility.wirteToFile(tag + "    " + volleyError.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "UTF-8");
                headers.put("gzVersion", getVersion(context));
                headers.put("device", "android " + android.os.Build.VERSION.RELEASE);
                headers.put("model", android.os.Build.MODEL);
                headers.put("userId", GuZhiApplication.getInstance().getUserId_2());
                headers.put("Device-Agent", GuZhiApplication.getInstance().getImei());
                headers.put("token", GuZhiApplication.getInstance().getToken());
                headers.put("device_uid", GuZhiApplication.getInstance().getDeviceId_2());
                headers.put("packageName", ApiConfig.app_packageName);
                headers.put("plfFrom", ApiConfig.plfFrom);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params.getParams();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        // Sets a first timeout of 50000 ms, one retry and a multiplier of 1.0. Volley grows the
        // timeout by timeout times multiplier, so the retry waits up to 100000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        stringRequest.setTag(tag);
        // Recording the tag is what lets cancel find this request later.
        tags.add(tag);
        // onStart runs before the request is queued, so the listener always sees it before any
        // result callback.
        listener.onStart(tag);
        mRequestQueue.add(stringRequest);
    }

    /**
     * 充值专用请求
     */
    public void postCharge(final String tag, String url, final Params params, final VolleyListener listener) {
        if (listener == null) {
            throw new NullPointerException("must set a listener to this post");
        }
        showUrl(url, params);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("url:", response);
                listener.onSuccess(response, tag);
                // Unlike post, each log entry starts on a new line and carries a timestamp.
                FileUtility.wirteToFile("\r\n" + DateUtils.getStringDate3(new Date(System.currentTimeMillis())) + "    " + tag + "    " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onFaile(volleyError, tag);
                FileUtility.wirteToFile("\r\n" + DateUtils.getStringDate3(new Date(System.currentTimeMillis())) + "    " + tag + "    " + volleyError.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "UTF-8");
                headers.put("gzVersion", getVersion(context));
                headers.put("device", "android " + android.os.Build.VERSION.RELEASE);
                headers.put("model", android.os.Build.MODEL);
                headers.put("userId", GuZhiApplication.getInstance().getUserId_2());
                headers.put("Device-Agent", GuZhiApplication.getInstance().getImei());
                headers.put("token", GuZhiApplication.getInstance().getToken());
                headers.put("device_uid", GuZhiApplication.getInstance().getDeviceId_2());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params.getParams();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        stringRequest.setTag(tag);
        tags.add(tag);
        listener.onStart(tag);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Unlike the POST methods, there is no listener check, no custom headers, no onStart call and
     * no file log, and Volley's default retry policy applies.
     */
    public void get(final String tag, String url, final VolleyListener listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onFaile(volleyError, tag);

            }
        });
        stringRequest.setTag(tag);
        tags.add(tag);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Only tags recorded by this instance are acted on. The queue cancels every request carrying
     * the tag, while only one matching list entry is removed.
     */
    public void cancel(String tag) {
        if (tags.contains(tag)) {
            mRequestQueue.cancelAll(tag);
            tags.remove(tag);
        }
    }

    /**
     * Cancels each recorded tag on the shared queue. Requests queued elsewhere under other tags
     * are not touched.
     */
    public void cancelAll() {
        for (String tag : tags) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Rebuilds the POST params as a GET-style URL, for logging only. Example: url a/b with x=1 and
     * y="c d" gives a/b?x=1&y=c+d, with entries in the map's iteration order. The final
     * deleteCharAt drops the trailing '&', or drops the '?' when params are empty.
     */
    private void showUrl(String url, Params params) {
        StringBuilder sb = null;
        if (params != null) {
            sb = new StringBuilder(url + "?");
            Iterator i = params.getParams().entrySet().iterator();
            while (i.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) i.next();
                // If a value fails to encode, the error is printed and the loop moves on to the
                // next entry.
                try {
                    sb.append((String) entry.getKey()).append('=').append(URLEncoder.encode((String) entry.getValue(), "UTF-8")).append('&');
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        if (sb != null) {
            Log.d("url:", sb.toString());
            FileUtility.wirteToFile(sb.toString());
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails.
     */
    public String getVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
