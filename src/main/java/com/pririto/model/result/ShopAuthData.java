package com.pririto.model.result;

/** Answer of v1/shop/auth.do: data is the authorisation URL. */
public class ShopAuthData {
    private String data;

    public String getData() {
        return data;
    }
}
