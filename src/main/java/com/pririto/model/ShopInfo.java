package com.pririto.model;

/** The shop's profile and account expiry (expireAt in ms, expireDay days left). */
public class ShopInfo {
    private String logo;
    private String name;
    private String address;
    private long expireAt;
    private long expireDay;

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public long getExpireDay() {
        return expireDay;
    }
}
