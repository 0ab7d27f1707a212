package com.pririto.model;

/** A basket of an order; no caller reads its contents. */
public class BasketGroup {
}
