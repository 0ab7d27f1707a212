/*
 * Stores app option flags and a set of group message ids in one private preferences file, behind
 * an instance created on first use. The first getInstance call fixes the context and the single
 * editor that every setter reuses. Each setter commits synchronously before it returns. Flags read
 * as true when they were never saved, except model, which defaults to false.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 设置Sharedpreferences工具类
 * 
 */
public class OptionPrefUtil {

	private static final String PREFERENCES_NAME = "gz_option_pref";
	private static final String KEY_GROUP_MESSAGE = "groupimid";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_ViIBRATE = "vibrate";
	public static final String KEY_SEARCH = "search";
	public static final String KEY_BBUPDATE = "bbupdate";
	public static final String KEY_MODEL = "model";

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Context mContext;

	private static OptionPrefUtil instance;

	private OptionPrefUtil(Context ctx) {
		mContext = ctx;
		sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * Later calls ignore ctx and return the instance built on the first call.
	 */
	public static OptionPrefUtil getInstance(Context ctx) {
		if (instance == null)
			instance = new OptionPrefUtil(ctx);
		return instance;
	}

	public void setBbupdate(boolean b){
		editor.putBoolean(KEY_BBUPDATE, b);
		editor.commit();
	}
	public boolean getBbupdate() {
		return sharedPreferences.getBoolean(KEY_BBUPDATE,
				true);
	}
	public boolean getVibrate() {
		return sharedPreferences.getBoolean(KEY_ViIBRATE,
				true);
	}
	public void setVibrate(boolean b){
		editor.putBoolean(KEY_ViIBRATE, b);
		editor.commit();
	}
	public void setSound(boolean b){
		editor.putBoolean(KEY_SOUND, b);
		editor.commit();
	}
	public boolean getSound() {
		return sharedPreferences.getBoolean(KEY_SOUND,
				true);
	}
	public boolean getModel() {
		return sharedPreferences.getBoolean(KEY_MODEL,
				false);
	}
	public void setModel(boolean b) {
		editor.putBoolean(KEY_MODEL, b);
		editor.commit();
	}
	public boolean getSearch(){
		return sharedPreferences.getBoolean(KEY_SEARCH,
				true);
	}
	public void setSearch(boolean b){
		editor.putBoolean(KEY_SEARCH, b);
		editor.commit();
	}
	/**
	 * Returns a new empty set when the key has never been written.
	 */
	public Set<String> getUnRemindImgids() {
		return sharedPreferences.getStringSet(KEY_GROUP_MESSAGE,
				new HashSet<String>());
	}

	/**
	 * Writes under the same key that getUnRemindImgids reads, replacing any earlier set.
	 */
	public void setUnRemindImdids(Set<String> imids) {
		editor.putStringSet(KEY_GROUP_MESSAGE, imids);
		editor.commit();
	}

}
