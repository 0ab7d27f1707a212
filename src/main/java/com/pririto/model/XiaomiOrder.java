/*
 * A mutable order-event record filled from pushed JSON. Code can set type, orderId, shop_type and
 * time, but book and retry can only be read.
 */
package com.pririto.model;

/** A pushed or queued order event, announced by type and shop_type. */
public class XiaomiOrder {
    private String type;
    private String orderId;
    private String shop_type;
    /**
     * book and retry have getters but no setters. They stay false unless a mapper writes the
     * fields directly.
     */
    private boolean book;
    private boolean retry;
    /**
     * A long that reads 0 until set. This class places no unit or range on it.
     */
    private long time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public boolean isBook() {
        return book;
    }

    public boolean isRetry() {
        return retry;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
