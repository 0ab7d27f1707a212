/*
 * Plain data holder for one delivery record: three long timestamps plus string fields for ids,
 * fee, tip, price, recipient, courier name and phone, status, and a few more. There is no logic
 * beyond getters and setters, and every field keeps its Java default (0 or null) until set. Money,
 * minute and distance values are held as strings, so any arithmetic or comparison is up to the
 * caller after parsing.
 */
package com.pririto.model;

public class Deliver {
    /**
     * The three long times default to 0, so an unset time cannot be told apart from a value of 0.
     */
    private long deliverAt;
    private long statusChangeAt;
    private long createAt;
    private String id;
    private String orderId;
    /**
     * Fee, tip and price are stored verbatim as strings; a value such as "12.50" is neither parsed
     * nor checked here.
     */
    private String deliverFee;
    private String currentTip;
    private String totalPrice;
    private String consigness;
    /**
     * Courier name and phone are independent strings; setting one does not clear or check the
     * other.
     */
    private String transporterName;
    private String transporterPhone;
    /**
     * status and statusMsg are separate fields and nothing here keeps them consistent with each
     * other.
     */
    private String status;
    private String daySn;
    private String type;
    private String phone;
    private String deliverPoi;
    /**
     * Stored as a string like the money fields, so "5" and "05" are kept as different values.
     */
    private String pendMinute;
    private String statusMsg;
    /**
     * Distance is kept as text; callers needing a number must parse it and handle null or empty
     * themselves.
     */
    private String dist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeliverFee() {
        return deliverFee;
    }

    public void setDeliverFee(String deliverFee) {
        this.deliverFee = deliverFee;
    }

    public long getDeliverAt() {
        return deliverAt;
    }

    public void setDeliverAt(long deliverAt) {
        this.deliverAt = deliverAt;
    }

    public long getStatusChangeAt() {
        return statusChangeAt;
    }

    public void setStatusChangeAt(long statusChangeAt) {
        this.statusChangeAt = statusChangeAt;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getCurrentTip() {
        return currentTip;
    }

    public void setCurrentTip(String currentTip) {
        this.currentTip = currentTip;
    }

    public String getTransporterName() {
        return transporterName;
    }

    public void setTransporterName(String transporterName) {
        this.transporterName = transporterName;
    }

    public String getTransporterPhone() {
        return transporterPhone;
    }

    public void setTransporterPhone(String transporterPhone) {
        this.transporterPhone = transporterPhone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDaySn() {
        return daySn;
    }

    public void setDaySn(String daySn) {
        this.daySn = daySn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getConsigness() {
        return consigness;
    }

    public void setConsigness(String consigness) {
        this.consigness = consigness;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDeliverPoi() {
        return deliverPoi;
    }

    public void setDeliverPoi(String deliverPoi) {
        this.deliverPoi = deliverPoi;
    }

    public String getPendMinute() {
        return pendMinute;
    }

    public void setPendMinute(String pendMinute) {
        this.pendMinute = pendMinute;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }
}
