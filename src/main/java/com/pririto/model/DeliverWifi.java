package com.pririto.model;

/** A Feie cloud printer bound for delivery; callers only count the list. */
public class DeliverWifi {
}
