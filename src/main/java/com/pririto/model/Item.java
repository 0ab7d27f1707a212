package com.pririto.model;

/** One ordered dish: name, quantity and line total. */
public class Item {
    private String name;
    private String quantity;
    private String total;

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotal() {
        return total;
    }
}
