/*
 * Persists the logged-in user's profile plus per-user permission flags, counters and settings in
 * the "ff_user_pref" SharedPreferences file. saveUser writes an FFUser key by key, and getUser
 * rebuilds one from the same keys with a default for each missing key. The other methods each read
 * one key or put and commit one key through the editor created in the constructor. The isLogin
 * flag lives only in memory on this instance and decides whether saveUser stores the token, so
 * setIsLogin(true) must come before saveUser for a new token to be written.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririto.model.FFUser;

import java.util.Date;

/**
 * 保存用户登陆信息
 */
public class FFUserPrefUtils {
    /**
     * This file is separate from the one MFDevicePrefUtils uses, so the "blueaddress" keys of the
     * two classes hold different values.
     */
    private static final String USERPRENAME = "ff_user_pref";

    // 客户端登陆用户的数据存放空间
    private SharedPreferences userPref;
    /**
     * One editor is shared by every setter. Each setter commits right after its puts, so nothing
     * stays pending between calls.
     */
    private SharedPreferences.Editor userEditor;
    private Context mContext;
    /**
     * Not persisted: every new instance starts as not logged in, whatever token is stored in the
     * file.
     */
    private boolean isLogin = false;

    public FFUserPrefUtils(Context mContext) {
        this.mContext = mContext;
        userPref = this.mContext.getSharedPreferences(USERPRENAME, Context.MODE_PRIVATE);
        userEditor = userPref.edit();
    }

    /**
     * 保存用户对象到本地
     *
     * @param user
     */
    public void saveUser(FFUser user) {
        // A null user acts as a logout: every key is removed except the guide flag, so the
        // password, third-party login data and permission flags are gone too.
        if (user == null) {
            // The guide flag is read before clear() because clear() would drop it, and true is the
            // value used when it was never saved.
            boolean isGuide = userPref.getBoolean("guide", true);
            userEditor.clear();
            userEditor.putBoolean("guide", isGuide);
            userEditor.commit();
        } else {
            // The id is stored as a string, and getUser reads it back with getString.
            userEditor.putString("id", user.getId() + "");
            userEditor.putString("gzno", user.getGzno());
            userEditor.putInt("province", user.getProvince());
            userEditor.putInt("city", user.getCity());
            userEditor.putString("cityName", user.getCityName());
            userEditor.putInt("sex", user.getSex());
            userEditor.putInt("age", user.getAge());
            userEditor.putString("birth", user.getBirth());
            userEditor.putString("nick", user.getNick());
            userEditor.putString("phone", user.getPhone());
            userEditor.putString("imid", user.getImid());
            userEditor.putInt("district", user.getDistrict());
            userEditor.putString("school", user.getSchool());
            userEditor.putString("company", user.getCompany());
            // A null logo is saved as "", so isLogo() reports false for it.
            userEditor.putString("logo", (user.getLogo() == null ? "" : user.getLogo()));
            userEditor.putString("hdLogo", (user.getHdLogo() == null ? "" : user.getHdLogo()));
            userEditor.putString("hobby", user.getHobby());
            userEditor.putString("job", user.getJob());
            userEditor.putString("intro", user.getIntro());
            userEditor.putString("msgType", user.getMsgType());
            userEditor.putString("enable", user.getEnable());
            userEditor.putInt("roleCode", user.getRole());
            // While isLogin is false the token key is left as it was, so the previously stored
            // token survives a profile update.
            if (isLogin) {
                userEditor.putString("token", user.getToken());
            }
            userEditor.putString("invitCode", user.getInvitCode());
            userEditor.putLong("expireAt", user.getExpireAt());
            userEditor.putLong("expireDay", user.getExpireDay());
        }
        // In the null branch this commits a second time, with nothing new to write.
        userEditor.commit();
    }

    /**
     * 保存token到本地
     *
     * @param token
     */
    public void savetoken(String token) {
        userEditor.putString("token", token);
        userEditor.commit();
    }

    /**
     * 从本地中获取用户对象
     *
     * @return
     */
    public FFUser getUser() {
        // Never returns null. With an empty file every string comes back "", every int 0 and every
        // long 0, except sex, which comes back -1. Keys such as psw, name, openid and the
        // permission flags are not part of the returned object.
        FFUser user = new FFUser();
        user.setRole(userPref.getInt("roleCode", 0));
        user.setId(userPref.getString("id", "") + "");
        user.setGzno(userPref.getString("gzno", ""));
        user.setNick(userPref.getString("nick", ""));
        user.setPhone(userPref.getString("phone", ""));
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
        // -1 is returned for a sex that was never stored, so it can be told apart from a stored 0.
        user.setSex(userPref.getInt("sex", -1));
        user.setLogo(userPref.getString("logo", ""));
        user.setHdLogo(userPref.getString("hdLogo", ""));
        user.setIntro(userPref.getString("intro", ""));
        user.setMsgType(userPref.getString("msgType", ""));
        user.setEnable(userPref.getString("enable", ""));
        user.setToken(userPref.getString("token", ""));
        user.setInvitCode(userPref.getString("invitCode", ""));
        user.setExpireAt(userPref.getLong("expireAt", 0));
        user.setExpireDay(userPref.getLong("expireDay", 0));
        return user;
    }

    /**
     * 查询当前用户gzno
     *
     * @return
     */
    public String getGzno() {
        return userPref.getString("gzno", "");
    }

    /**
     * 查询密码
     *
     * @return
     */
    public String getPSW() {
        // Kept by savePSW outside the profile keys: saveUser(user) leaves it in place, but
        // saveUser(null) and clearUser remove it.
        return userPref.getString("psw", "");
    }

    /**
     * 保存密码
     *
     * @param psw
     */
    public void savePSW(String psw) {
        userEditor.putString("psw", psw);
        userEditor.commit();
    }

    /**
     * 查询当前用户nickname
     *
     * @return
     */
    public String getName() {
        // Written only by saveName and separate from the "nick" key that saveUser writes, so the
        // two can hold different values.
        return userPref.getString("name", "");
    }

    /**
     * 保存当前用户nickname
     */
    public void saveName(String name) {
        userEditor.putString("name", name);
        userEditor.commit();
    }

    /**
     * 当前用户是否有发贴权限
     */
    public boolean isRaiseTopic() {
        return userPref.getBoolean("raiseTopic", false);
    }

    public void setRaiseTopic(boolean raiseTopic) {
        userEditor.putBoolean("raiseTopic", raiseTopic);
        userEditor.commit();

    }

    /**
     * 当前用户是否有删帖权限
     */
    public boolean isDeletTopic() {
        return userPref.getBoolean("deletTopic", false);
    }

    public void setDeletTopic(boolean deletTopic) {
        userEditor.putBoolean("deletTopic", deletTopic);
        userEditor.commit();
    }

    /**
     * 当前用户是否有删回复权限
     */
    public boolean isDeletReply() {
        return userPref.getBoolean("deletReply", false);
    }

    public void setDeletReply(boolean deletReply) {
        userEditor.putBoolean("deletReply", deletReply);
        userEditor.commit();

    }

    /**
     * 当前用户是否能移动帖子
     */
    public boolean isMoveTopic() {
        return userPref.getBoolean("moveTopic", false);
    }

    public void setMoveTopic(boolean moveTopic) {
        userEditor.putBoolean("moveTopic", moveTopic);
        userEditor.commit();
    }

    public boolean isLogo() {
        // True only when a non-empty logo string is stored. An absent key and a saved null logo
        // both count as no logo.
        return !userPref.getString("logo", "").equals("");
    }

    /**
     * 保存第三方登陆信息
     */
    public void saveThirdLogin(String openId, String types) {
        userEditor.putString("openid", openId);
        userEditor.putString("types", types);
        userEditor.commit();
    }

    /**
     * 获取第三方登陆信息
     */
    public String getOpenId() {
        return userPref.getString("openid", "");
    }

    public String getLoginType() {
        return userPref.getString("types", "");
    }

    /**
     * 登陆时间
     */
    public void saveLoginTime(long loginTime) {
        userEditor.putLong("logintime", loginTime);
        userEditor.commit();

    }

    /**
     * 清空本地保存的全部数据
     */
    public void clearUser() {
        // Unlike saveUser(null), this also drops the guide flag, so it reads true again
        // afterwards.
        userEditor.clear();
        userEditor.commit();
    }

    /**
     * 获取登陆时间
     *
     * @return
     */
    public long getLoginTime() {
        // With no saved login time, the current time is returned, so it changes from call to call
        // until saveLoginTime runs.
        return userPref.getLong("logintime", new Date().getTime());
    }

    /**
     * 当前app的登录是否有效
     *
     * @return
     */
    public boolean isLogin() {
        // Reflects only setIsLogin calls made on this same instance.
        return isLogin;
    }

    /**
     * 设置是否登录
     *
     * @param isLogin
     */
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * 保存消息数
     *
     * @param num
     */
    public void setMessNum(int num) {
        userEditor.putInt("messNum", num);
        userEditor.commit();
    }

    /**
     * 获取消息数
     */
    public int getMessNum() {
        return userPref.getInt("messNum", 0);
    }

    /**
     * 保存个人模块中报修数
     *
     * @param num
     */
    public void setReportNum(int num) {
        userEditor.putInt("reportNum", num);
        userEditor.commit();
    }

    /**
     * 获取个人模块中报修数
     *
     * @return
     */
    public int getReportNum() {
        return userPref.getInt("reportNum", 0);
    }

    /**
     * 保存报修状态的改变
     *
     * @param res true与false， true表示改变，false表示没有改变
     */
    public void saveReportTip(boolean res) {
        userEditor.putBoolean("reporttip", res);
        userEditor.commit();
    }

    /**
     * 获取报修状态的改变
     *
     * @return
     */
    public boolean getReportTip() {
        return userPref.getBoolean("reporttip", false);
    }

    /**
     * 保存列表模式是否需要红点提示
     *
     * @param res
     */
    public void saveMessTip(boolean res) {
        userEditor.putBoolean("messtip", res);
        userEditor.commit();
    }

    /**
     * 获取列表模式是否需要红点提示
     *
     * @return
     */
    public boolean getMessTip() {
        return userPref.getBoolean("messtip", false);
    }

    /**
     * 保存推送的开启关闭状态
     *
     * @param res
     */
    public void saveMesssetting(boolean res) {
        userEditor.putBoolean("messsetting", res);
        userEditor.commit();
    }

    /**
     * 获取推送的开启关闭状态
     *
     * @return
     */
    public boolean getMesssetting() {
        // Push is reported as on until false has been saved.
        return userPref.getBoolean("messsetting", true);
    }

    /**
     * 用于setting列表的开启
     *
     * @param res
     */
    public void saveAdminMesssetting(boolean res) {
        userEditor.putBoolean("adminmesssetting", res);
        userEditor.commit();
    }

    /**
     * 用于setting列表的开启
     *
     * @return
     */
    public boolean getAdminMesssetting() {
        // Reported as on until false has been saved.
        return userPref.getBoolean("adminmesssetting", true);
    }

    /**
     * 当前用户是否能举报帖子
     */
    public boolean isReportTopic() {
        return userPref.getBoolean("reportTopic", false);
    }

    public void setReportTopic(boolean reportTopic) {
        userEditor.putBoolean("reportTopic", reportTopic);
        userEditor.commit();

    }

    /**
     * 当前设备是否被禁用
     */
    public boolean isBanDevice() {
        // False until setBanDevice(true) is called. saveUser(null) and clearUser reset it to
        // false.
        return userPref.getBoolean("banDevice", false);
    }

    public void setBanDevice(boolean banDevice) {
        userEditor.putBoolean("banDevice", banDevice);
        userEditor.commit();
    }

    /**
     * 当前用户是否是版主
     */
    public boolean isGroupAdmin() {
        return userPref.getBoolean("groupAdmin", false);
    }

    public void setGroupAdmin(boolean groupAdmin) {
        userEditor.putBoolean("groupAdmin", groupAdmin);
        userEditor.commit();
    }

    public String getBlueAddress() {
        return userPref.getString("blueaddress", "");
    }

    public void setBlueAddress(String blueaddress) {
        userEditor.putString("blueaddress", blueaddress);
        userEditor.commit();
    }
}
