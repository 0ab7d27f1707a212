/*
 * Holds the parsed printer list in data. The getter returns that stored list itself, or null if
 * the answer had no data field.
 */
package com.pririto.model.result;

import com.pririto.model.DeliverWifi;

import java.util.ArrayList;

/** The bound Feie cloud printers. */
public class DeliverWifiListData {
    private ArrayList<DeliverWifi> data;

    public ArrayList<DeliverWifi> getData() {
        return data;
    }
}
