/*
 * Callbacks a VolleyHttp caller receives, each carrying the request's tag so concurrent requests
 * can be told apart.
 */
package com.pririto.http;

import com.android.volley.VolleyError;

public interface VolleyListener {
    void onSuccess(String response, String tag);
    void onFaile(VolleyError volleyError, String tag);
    void onStart(String tag);
}
