/*
 * A serializable account record that stores each field exactly as it is set, with no checks or
 * conversions. Whatever a caller or a JSON mapper writes is what later reads return. Adding,
 * removing or retyping a field changes this type's serialized form and the shape every extending
 * class inherits.
 */
package com.pririto.model;

import java.io.Serializable;

/** Account fields shared by FFUser and User. */
public class UserBean implements Serializable {
    /**
     * Fixed at 1, so data written by Java serialization still reads back after fields are added.
     * Removing a field or changing its type can still break reading data written earlier.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every String field stays null until it is set, so readers must expect null for anything the
     * source left out.
     */
    private String id;
    private String token;
    private String gzno;
    private String nick;
    private String phone;
    private String imid;
    /**
     * Place is held as numeric codes, with a readable city name kept separately in cityName. An
     * unset int reads as 0, so 0 cannot be told apart from a missing value.
     */
    private int province;
    private int city;
    private String cityName;
    private int district;
    /**
     * Both are plain ints that default to 0. Nothing here limits their range.
     */
    private int sex;
    private int age;
    private String birth;
    private String school;
    private String company;
    private String logo;
    private String hdLogo;
    private String hobby;
    private String job;
    private String intro;
    private String msgType;
    /**
     * Held as text rather than a boolean, so callers must compare its string value.
     */
    private String enable;
    /**
     * Passed through unchanged. Nothing here validates it or forces its case.
     */
    private String invitCode;
    /**
     * The two expiry values are stored independently and are both 0 until set. Nothing here keeps
     * expireDay in step with expireAt.
     */
    private long expireAt;
    private long expireDay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the token as last stored, or null if none was set. Nothing here validates, trims or
     * refreshes it.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGzno() {
        return gzno;
    }

    public void setGzno(String gzno) {
        this.gzno = gzno;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getHdLogo() {
        return hdLogo;
    }

    public void setHdLogo(String hdLogo) {
        this.hdLogo = hdLogo;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getInvitCode() {
        return invitCode;
    }

    public void setInvitCode(String invitCode) {
        this.invitCode = invitCode;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public long getExpireDay() {
        return expireDay;
    }

    public void setExpireDay(long expireDay) {
        this.expireDay = expireDay;
    }
}
