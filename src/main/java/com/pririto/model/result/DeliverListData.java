package com.pririto.model.result;

import com.pririto.model.Deliver;

import java.util.ArrayList;

/** A page of delivery orders and the total for the asked status. */
public class DeliverListData {
    private ArrayList<Deliver> data;
    private int total;

    public ArrayList<Deliver> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
