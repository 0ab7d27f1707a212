package com.pririto.model;

/** An extra charge or discount line of an order. */
public class OrderGroup {
    private String name;
    private String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
