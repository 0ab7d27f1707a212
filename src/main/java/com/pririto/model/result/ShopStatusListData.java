/*
 * Maps the nested answer into one data object that holds three parts: shop statuses, delivery
 * bindings and shop info.
 */
package com.pririto.model.result;

import com.pririto.model.DeliverStatus;
import com.pririto.model.ShopInfo;
import com.pririto.model.ShopStatus;

import java.util.ArrayList;

/** Answer of v1/user/me.do: platform statuses, delivery bindings and shop info. */
public class ShopStatusListData {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Callers must go through getData() first. That result, and each of its three parts, can be
     * null if missing from the JSON.
     */
    public static class Data {
        private ArrayList<ShopStatus> shops;
        private ArrayList<DeliverStatus> delivers;
        private ShopInfo info;

        public ArrayList<ShopStatus> getShops() {
            return shops;
        }

        public ArrayList<DeliverStatus> getDelivers() {
            return delivers;
        }

        public ShopInfo getInfo() {
            return info;
        }
    }
}
