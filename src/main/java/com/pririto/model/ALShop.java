package com.pririto.model;

/** A pushed shop change; type poi_status refreshes the shop status. */
public class ALShop {
    private String type;

    public String getType() {
        return type;
    }
}
