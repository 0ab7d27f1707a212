package com.pririto.model.result;

import com.pririto.model.Order;

import java.util.ArrayList;

/** Answer of v1/order/query/deal.do: the orders waiting to be dealt with. */
public class DealListData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<Order> orders;

        public ArrayList<Order> getOrders() {
            return orders;
        }
    }
}
