package com.pririto.model.result;

import com.pririto.model.Order;

import java.util.ArrayList;

/** A page of orders and the total for the asked status. */
public class OrderListData {
    private ArrayList<Order> data;
    private int total;

    public ArrayList<Order> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
