/*
 * Stores a device address and several integer counters in the "ff_device_pref" SharedPreferences
 * file. Because this is not the user file, FFUserPrefUtils.clearUser and saveUser(null) leave
 * these values alone. Each getter reads one key with its own default, and each setter puts one key
 * through the editor created in the constructor and commits it synchronously.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MFDevicePrefUtils {
	/**
	 * Despite its name, this constant names the device file, not the user file used by
	 * FFUserPrefUtils.
	 */
	private static final String USERPRENAME = "ff_device_pref";

	private SharedPreferences userPref;
	private SharedPreferences.Editor userEditor;
	private Context mContext;

	public MFDevicePrefUtils(Context mContext) {
		this.mContext = mContext;
		userPref = this.mContext.getSharedPreferences(USERPRENAME,
				Context.MODE_PRIVATE);
		userEditor = userPref.edit();
	}

	/**
	 * Returns "" when no address has been saved.
	 */
	public String getBlueAddress() {
		return userPref.getString("blueaddress", "");
	}
	public void setBlueAddress(String blueaddress) {
		userEditor.putString("blueaddress", blueaddress);
		userEditor.commit();
	}

	public int getNewCount() {
		// Defaults to 1 when never set, as does autocount. The other counters in this class
		// default to 3.
		return userPref.getInt("newcount", 1);
	}
	public void setNewCount(int newcount) {
		userEditor.putInt("newcount", newcount);
		userEditor.commit();
	}
	public int getAutoCount() {
		return userPref.getInt("autocount", 1);
	}
	public void setAutoCount(int newcount) {
		userEditor.putInt("autocount", newcount);
		userEditor.commit();
	}
	public int getCanelCount() {
		// Defaults to 3 when never set, the same default as the exception, refund and later
		// counters.
		return userPref.getInt("canelcount", 3);
	}
	public void setCanelCount(int newcount) {
		userEditor.putInt("canelcount", newcount);
		userEditor.commit();
	}
	public int getExceptionCount() {
		return userPref.getInt("exceptioncount", 3);
	}
	public void setExceptionCount(int newcount) {
		userEditor.putInt("exceptioncount", newcount);
		userEditor.commit();
	}
	public int getOrderRefundCount(){
		return userPref.getInt("orderrefundcount", 3);
	}
	public void setOrderRefundCount(int newcount){
		userEditor.putInt("orderrefundcount", newcount);
		userEditor.commit();
	}
	public int getDadaErrorCount(){
		return userPref.getInt("dadaerrorcount", 3);
	}
	public void setDadaErrorCount(int newcount){
		userEditor.putInt("dadaerrorcount", newcount);
		userEditor.commit();
	}

	public int getDadaCancleCount(){
		return userPref.getInt("dadacanclecount", 3);
	}
	public void setDadaCancleCount(int newcount){
		userEditor.putInt("dadacanclecount", newcount);
		userEditor.commit();
	}

}
