/*
 * Keeps a few app-wide values in the "gz_wel_pref" SharedPreferences file: a url, a link url, a
 * guide flag, a next-update time and a download flag. The constructor opens the file once and
 * keeps one editor, and each setter puts one key through that editor and commits it synchronously
 * before returning.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CommAppPrefUtils {
    private Context context;
    private static final String WELPREF = "gz_wel_pref";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public CommAppPrefUtils(Context context) {
        this.context = context;
        sharedPreferences = this.context.getSharedPreferences(WELPREF,
                Context.MODE_APPEND);
        editor = sharedPreferences.edit();
    }

    public void save(String url) {
        editor.putString("url", url);
        editor.commit();
    }

    public String get() {
        return sharedPreferences.getString("url", "");
    }

    public void clear() {
        // Writes an empty string rather than removing the key, which get() cannot tell apart from
        // the unset default "".
        save("");
    }

    public void saveLinkUrl(String linkUrl) {
        editor.putString("linkurl", linkUrl);
        editor.commit();
    }
    public String getLinkUrl() {
        return sharedPreferences.getString("linkurl", "");
    }

    /*
        保存引导页面的状态
     */
    public void saveGuide() {
        // The guide flag reads true until this first writes false, so isGuide() is true only
        // before saveGuide has been called.
        editor.putBoolean("guide", false);
        editor.commit();
    }

    public boolean isGuide() {
        return sharedPreferences.getBoolean("guide", true);
    }

    public void saveNextUpdateTime(long time) {
        editor.putLong("updatetime", time);
        editor.commit();
    }

    public long getNextUpdateTime() {
        // Returns 0 when no time was ever saved.
        return sharedPreferences.getLong("updatetime", 0);
    }

    /**
     * 保存下载状态
     *
     * @param down
     */
    public void saveDown(Boolean down) {
        editor.putBoolean("down", down);
        editor.commit();
    }

    public boolean isDown() {
        return sharedPreferences.getBoolean("down", false);
    }

}
