/*
 * Holds a set of integer delivery settings: money thresholds and a cap, second-based delay and
 * interval values, minute values, four per-distance minute values, a state and an id. Only getters
 * and setters exist, with no checks, and every field starts at 0, so a setting that was never
 * filled in reads as 0 rather than as missing.
 */
package com.pririto.model;

public class DeliverConfigInfo {
    /**
     * No range is enforced on any field; negative or zero values are stored as given.
     */
    private int gt_money;
    private int delay_sec;

    /**
     * The fields from here to max_money are independent ints; nothing requires gt_money or
     * part_money to stay under max_money.
     */
    private int fixed_minute;
    private int part_money;
    private int gt_minute;
    private int max_money;

    /**
     * The four per-distance minute values are set separately, and nothing here requires them to
     * grow with distance.
     */
    private int one_km_minute;
    private int two_km_minute;
    private int third_km_minute;
    private int other_km_minute;

    /**
     * state, normal_sec and interval_sec are plain ints; any meaning given to particular values
     * lives in the code that reads them.
     */
    private int state;
    private int normal_sec;
    private int interval_sec;
    private int auserId;

    public int getAuserId() {
        return auserId;
    }

    public void setAuserId(int auserId) {
        this.auserId = auserId;
    }

    public int getNormal_sec() {
        return normal_sec;
    }

    public void setNormal_sec(int normal_sec) {
        this.normal_sec = normal_sec;
    }

    public int getInterval_sec() {
        return interval_sec;
    }

    public void setInterval_sec(int interval_sec) {
        this.interval_sec = interval_sec;
    }

    public int getGt_money() {
        return gt_money;
    }

    public void setGt_money(int gt_money) {
        this.gt_money = gt_money;
    }

    public int getDelay_sec() {
        return delay_sec;
    }

    public void setDelay_sec(int delay_sec) {
        this.delay_sec = delay_sec;
    }

    public int getFixed_minute() {
        return fixed_minute;
    }

    public void setFixed_minute(int fixed_minute) {
        this.fixed_minute = fixed_minute;
    }

    public int getPart_money() {
        return part_money;
    }

    public void setPart_money(int part_money) {
        this.part_money = part_money;
    }

    public int getGt_minute() {
        return gt_minute;
    }

    public void setGt_minute(int gt_minute) {
        this.gt_minute = gt_minute;
    }

    public int getMax_money() {
        return max_money;
    }

    public void setMax_money(int max_money) {
        this.max_money = max_money;
    }

    public int getOne_km_minute() {
        return one_km_minute;
    }

    public void setOne_km_minute(int one_km_minute) {
        this.one_km_minute = one_km_minute;
    }

    public int getTwo_km_minute() {
        return two_km_minute;
    }

    public void setTwo_km_minute(int two_km_minute) {
        this.two_km_minute = two_km_minute;
    }

    public int getThird_km_minute() {
        return third_km_minute;
    }

    public void setThird_km_minute(int third_km_minute) {
        this.third_km_minute = third_km_minute;
    }

    public int getOther_km_minute() {
        return other_km_minute;
    }

    public void setOther_km_minute(int other_km_minute) {
        this.other_km_minute = other_km_minute;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
