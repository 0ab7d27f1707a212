package com.pririto.model.result;

import com.pririto.model.FFUser;

/** Answer of login, register and token login. */
public class UserData {
    private FFUser data;

    public FFUser getData() {
        return data;
    }
}
