package com.pririto.model;

/** A pushed user event; on_line carries the device uuid. */
public class XiaomiUser {
    private String type;
    private String userId;
    private String uuid;

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }
}
