/*
 * Keeps app-wide settings in one shared instance that is created on first use: the shop status
 * list, three auto-order int values, a delivery Wi-Fi list and the shop info. setShopStatuses both
 * stores the list and rebuilds statusHashMap keyed by shop type, so a lookup by type only sees
 * statuses passed through that setter (or a map installed with setStatusHashMap). Getters hand
 * back the stored list and map objects themselves, so changes a caller makes to them are seen by
 * every other caller.
 */
package com.pririto.manager;

import com.pririto.model.DeliverWifi;
import com.pririto.model.ShopInfo;
import com.pririto.model.ShopStatus;
import com.pririto.utils.util.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingManager {
    /**
     * Stays null until the first getInstance call creates the single object.
     */
    private static SettingManager instance;
    private ArrayList<ShopStatus> shopStatuses = new ArrayList<ShopStatus>();
    /**
     * These three values start at 0 and change only through their setters; nothing here checks
     * their range.
     */
    private int ele_orderAuto = 0;
    private int mt_orderAuto = 0;
    private int bd_orderAuto = 0;
    private ArrayList<DeliverWifi> deliverWifis = new ArrayList<DeliverWifi>();
    /**
     * Null until setInfo is called.
     */
    ShopInfo info;
    HashMap<String, ShopStatus> statusHashMap = new HashMap<String, ShopStatus>();

    /**
     * Double-checked creation: the outer test avoids locking once the instance exists, and the
     * inner test stops two threads that both saw null from each building one. The lock is the
     * ActivityManager class object, so any other code synchronizing on that class contends with
     * this.
     */
    public static SettingManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null)
                    instance = new SettingManager();
            }
        }
        return instance;
    }

    public ArrayList<ShopStatus> getShopStatuses() {
        return shopStatuses;
    }

    /**
     * The list is stored even when null or empty, but the map is cleared and rebuilt only when the
     * list has at least one entry, so passing null or an empty list leaves the old map entries in
     * place. With duplicate shop types the later entry wins: types "a", "b", "a" give a two-entry
     * map holding the last "a".
     */
    public void setShopStatuses(ArrayList<ShopStatus> shopStatuses) {
        this.shopStatuses = shopStatuses;

        if (shopStatuses != null && shopStatuses.size() > 0) {
            statusHashMap.clear();
            for (ShopStatus shopStatus : shopStatuses) {
                statusHashMap.put(shopStatus.getShop_type(), shopStatus);
            }
        }
    }

    public int getEle_orderAuto() {
        return ele_orderAuto;
    }

    public void setEle_orderAuto(int ele_orderAuto) {
        this.ele_orderAuto = ele_orderAuto;
    }

    public int getMt_orderAuto() {
        return mt_orderAuto;
    }

    public void setMt_orderAuto(int mt_orderAuto) {
        this.mt_orderAuto = mt_orderAuto;
    }

    public int getBd_orderAuto() {
        return bd_orderAuto;
    }

    public void setBd_orderAuto(int bd_orderAuto) {
        this.bd_orderAuto = bd_orderAuto;
    }

    public ArrayList<DeliverWifi> getDeliverWifis() {
        return deliverWifis;
    }

    public void setDeliverWifis(ArrayList<DeliverWifi> deliverWifis) {
        this.deliverWifis = deliverWifis;
    }

    public HashMap<String, ShopStatus> getStatusHashMap() {
        return statusHashMap;
    }

    /**
     * Replacing the map does not touch shopStatuses, so the two can disagree until setShopStatuses
     * is called again with a non-empty list.
     */
    public void setStatusHashMap(HashMap<String, ShopStatus> statusHashMap) {
        this.statusHashMap = statusHashMap;
    }

    public ShopInfo getInfo() {
        return info;
    }

    public void setInfo(ShopInfo info) {
        this.info = info;
    }
}
