package com.pririto.http.async;

import java.io.IOException;

/**
 * Subclass of IOException, so callers catching IOException also catch this.
 */
public class Base64DataException extends IOException {

    public Base64DataException(String message) {
        super(message);
    }

}
