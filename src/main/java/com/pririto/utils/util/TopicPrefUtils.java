/*
 * Caches topic-related strings and one flag in a private preferences file of their own, each under
 * a fixed key. Each instance opens its own preferences handle and editor. Every setter commits
 * synchronously. String getters return an empty string when the key was never written.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 话题缓存工具类
 */
public class TopicPrefUtils {

    private static final String GUZHITOPIC = "gz_topic_pref";
    private SharedPreferences.Editor topicEditor;
    private SharedPreferences topicPref;
    private Context mContext;

    public TopicPrefUtils(Context context) {
        mContext = context;
        topicPref = mContext.getSharedPreferences(GUZHITOPIC,
                Context.MODE_PRIVATE);
        topicEditor = topicPref.edit();
    }

    public String getNearByTopicData() {
        return topicPref.getString("nearbydata",
                "");
    }

    public void setNearByTopicData(String res) {
        topicEditor.putString("nearbydata", res);
        topicEditor.commit();
    }
    public String getMyTopicData() {
        return topicPref.getString("mydata",
                "");
    }

    public void setMyTopicData(String res) {
        topicEditor.putString("mydata", res);
        topicEditor.commit();
    }
    /**
     * Reads and writes the key likeme.
     */
    public String getAtMeData() {
        return topicPref.getString("likeme",
                "");
    }

    public void setAtMeData(String res) {
        topicEditor.putString("likeme", res);
        topicEditor.commit();
    }
    public String getTopicChannel() {
        return topicPref.getString("topicchannel",
                "");
    }

    /**
     * Pairs with getTopicChannel through the topicchannel key.
     */
    public void seTopicChannel(String res) {
        topicEditor.putString("topicchannel", res);
        topicEditor.commit();
    }
    /**
     * Uses the topicyuehei key and returns false when it was never written.
     */
    public Boolean getTopicYuehei() {
        return topicPref.getBoolean("topicyuehei",
                false);
    }

    public void setTopicYuehei(Boolean res) {
        topicEditor.putBoolean("topicyuehei", res);
        topicEditor.commit();
    }

}
