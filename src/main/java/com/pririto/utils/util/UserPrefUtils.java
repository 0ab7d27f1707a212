/*
 * Persists the logged-in user's profile, credentials, and assorted permission and notification
 * flags in one private preferences file. saveUser writes a User's fields under fixed keys, and
 * getUser builds a new User from them, filling empty or zero defaults. Passing null to saveUser
 * wipes the file but keeps the guide flag. When read, the phone and name keys each fall back on
 * the other. Setters commit at once; isLogin lives only in the instance field and is not written
 * to the file.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririto.model.User;

import java.util.Date;

/**
 * 用户信息工具类
 */
public class UserPrefUtils {

	private static final String USERPRENAME = "foot_1.0";
	private SharedPreferences.Editor userEditor;
	private SharedPreferences userPref;
	/**
	 * Held only in memory, so every new instance starts false whatever the file holds.
	 */
	private boolean isLogin = false;
	private Context mContext;

	public UserPrefUtils(Context context) {
		mContext = context;
		userPref = mContext.getSharedPreferences(USERPRENAME,
				Context.MODE_PRIVATE);
		userEditor = userPref.edit();
	}

	/*
	 * 默认登录后调用
	 */
	public void saveUser(User user) {
		// Null means logging out. guide is read before clear() and written back after it, so it
		// survives and defaults to true when it was never set.
		if (user == null) {
			boolean isGuide = userPref.getBoolean("guide", true);
			userEditor.clear();
            userEditor.putBoolean("guide",isGuide);
			userEditor.commit();
			return;
		}
		// Concatenating with an empty string stores the id as text, which matches the getString
		// read in getUser.
		userEditor.putString("id", "" + user.getId());
		userEditor.putString("gzno", user.getGzno());
		userEditor.putInt("province", user.getProvince());
		userEditor.putInt("city", user.getCity());
		userEditor.putString("cityName", user.getCityName());
		userEditor.putInt("sex", user.getSex());
		userEditor.putInt("age", user.getAge());
        userEditor.putString("birth",user.getBirth());
		userEditor.putString("nick", user.getNick());
		userEditor.putString("phone", user.getPhone());
		userEditor.putString("imid", user.getImid());
		userEditor.putInt("district", user.getDistrict());
		userEditor.putString("school", user.getSchool());
		userEditor.putString("company", user.getCompany());
		// A null logo or hdLogo is stored as an empty string, which is the value isLogo tests
		// against.
		userEditor.putString("logo", user.getLogo()!=null?user.getLogo():"");
		userEditor.putString("hdLogo", user.getHdLogo()!=null?user.getHdLogo():"");
		userEditor.putString("hobby", user.getHobby());
		userEditor.putString("job", user.getJob());
		userEditor.putString("intro", user.getIntro());
		userEditor.putString("msgType", user.getMsgType());
		userEditor.putString("enable", user.getEnable());
		// Stored under roleCode, the key getUser reads.
		userEditor.putInt("roleCode", user.getRole());
		userEditor.putString("token", user.getToken());
        userEditor.commit();
    }
    public void savetoken(String token) {
        userEditor.putString("token", token);
        userEditor.commit();
    }
	/**
	 * Always returns a new User, even after clearUser. Unsaved strings come back empty and unsaved
	 * ints as 0, except sex, which defaults to -1.
	 */
	public User getUser() {
		User user = new User();
		user.setRole(userPref.getInt("roleCode",0));
		user.setId("" + userPref.getString("id", ""));
		user.setGzno(userPref.getString("gzno", ""));
		user.setNick(userPref.getString("nick", ""));
		// When phone is absent this falls back to name; getName does the reverse, so either key on
		// its own fills both.
		user.setPhone(userPref.getString("phone", userPref.getString("name", "")));
		user.setImid(userPref.getString("imid", ""));
		user.setProvince(userPref.getInt("province", 0));
		user.setCity(userPref.getInt("city", 0));
		user.setCityName(userPref.getString("cityName", ""));
		user.setBirth(userPref.getString("birth", ""));
		user.setAge(userPref.getInt("age", 0));
		user.setDistrict(userPref.getInt("district", 0));
		user.setSchool(userPref.getString("school", ""));
		user.setCompany(userPref.getString("company", ""));
		user.setHobby(userPref.getString("hobby", ""));
		user.setJob(userPref.getString("job", ""));
		user.setSex(userPref.getInt("sex", -1));
		user.setLogo(userPref.getString("logo", ""));
		user.setHdLogo(userPref.getString("hdLogo",""));
		user.setIntro(userPref.getString("intro", ""));
		user.setMsgType(userPref.getString("msgType", ""));
		user.setEnable(userPref.getString("enable", ""));
        user.setToken(userPref.getString("token", ""));
		return user;
	}
	public String getGzno() {
		return userPref.getString("gzno", "");
	}

    /**
     * Kept in the same file, so clearUser and saveUser(null) both remove it.
     */
    public String getPSW() {
        return userPref.getString("psw", "");
    }
    public void savePSW(String psw) {
        userEditor.putString("psw", psw);
        userEditor.commit();
    }
    public String getName() {
        return userPref.getString("name", userPref.getString("phone", ""));
    }
    public void saveName(String name) {
        userEditor.putString("name", name);
        userEditor.commit();
    }
	public boolean isRaiseTopic() {
		return userPref.getBoolean("raiseTopic", false);
	}

	public void setRaiseTopic(boolean raiseTopic) {
		userEditor.putBoolean("raiseTopic", raiseTopic);
		userEditor.commit();
	}
	public boolean isDeletTopic() {
		return userPref.getBoolean("deletTopic", false);
	}

	public void setDeletTopic(boolean deletTopic) {
		userEditor.putBoolean("deletTopic", deletTopic);
		userEditor.commit();
	}

	public boolean isDeletReply() {
		return userPref.getBoolean("deletReply", false);
	}

	public void setDeletReply(boolean deletReply) {
		userEditor.putBoolean("deletReply", deletReply);
		userEditor.commit();
	}

	public boolean isMoveTopic() {
		return userPref.getBoolean("moveTopic", false);
	}

	public void setMoveTopic(boolean moveTopic) {
		userEditor.putBoolean("moveTopic", moveTopic);
		userEditor.commit();
	}
	public boolean isLogo() { // 判断是否设置头像
		String logo = userPref.getString("logo", "");
		return !logo.equals("");
	}
	/**
	 * openid and types are written in one commit and read back separately.
	 */
	public void saveThirdLogin(String openid,String type){
		userEditor.putString("openid", openid);
		userEditor.putString("types", type);
		userEditor.commit();
	}
	public String getOpenId(){
		return userPref.getString("openid", "");
	}
	public String getLoginType(){
		return userPref.getString("types", "");
	}
	public void saveLoginTime(long time){
		userEditor.putLong("logintime", time);
		userEditor.commit();
	}
	/**
	 * Unlike saveUser(null), this removes every key, guide included.
	 */
	public void clearUser(){
		userEditor.clear();
		userEditor.commit();
	}
	/**
	 * With no saved time this returns the current time, so a time that was never recorded reads as
	 * a login just now.
	 */
	public long getLoginTime(){
		return userPref.getLong("logintime", new Date().getTime());
	}
	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	/**
	 * Stored as an int and read back as 0 when unset.
	 */
	public void setMessNum(int num){
		userEditor.putInt("messNum", num);
		userEditor.commit();
	}
	public int getMessNum(){
		return userPref.getInt("messNum", 0);
	}
	
	public void setReportNum(int num){
		userEditor.putInt("reportNum", num);
		userEditor.commit();
	}
	public int getReportNum(){
		return userPref.getInt("reportNum", 0);
	}
	public void saveReportTip(boolean res){
		userEditor.putBoolean("reporttip", res);
		userEditor.commit();
	}
	public boolean getReportTip(){
		return userPref.getBoolean("reporttip", false);
	}
	public void saveMessTip(boolean res){
		userEditor.putBoolean("messtip", res);
		userEditor.commit();
	}
	public boolean getMessTip(){
		return userPref.getBoolean("messtip", false);
	}
	public void saveMesssetting(boolean res){
		userEditor.putBoolean("messsetting", res);
		userEditor.commit();
	}
	/**
	 * messsetting and adminmesssetting default to true; the other tip and permission flags in this
	 * file default to false.
	 */
	public boolean getMesssetting(){
		return userPref.getBoolean("messsetting", true);
	}
    public void saveAdminMesssetting(boolean res){
        userEditor.putBoolean("adminmesssetting", res);
        userEditor.commit();
    }
    public boolean getAdminMesssetting(){
        return userPref.getBoolean("adminmesssetting", true);
    }
	public boolean isReportTopic() {
		return userPref.getBoolean("reportTopic", false);
	}

	public void setReportTopic(boolean reportTopic) {
		userEditor.putBoolean("reportTopic", reportTopic);
		userEditor.commit();
	}
	public boolean isBanDevice() {
		return userPref.getBoolean("banDevice", false);
	}
	public void setBanDevice(boolean banDevice) {
		userEditor.putBoolean("banDevice", banDevice);
		userEditor.commit();
	}
	public boolean isGroupAdmin() {
		return userPref.getBoolean("groupAdmin", false);
	}
	public void setGroupAdmin(boolean groupAdmin) {
		userEditor.putBoolean("groupAdmin", groupAdmin);
		userEditor.commit();
	}

}
