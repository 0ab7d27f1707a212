/*
 * Holds the parsed delivery configuration in its single data field, which is null when the answer
 * carried none.
 */
package com.pririto.model.result;

import com.pririto.model.DeliverConfigInfo;

/** Answer of v1/deliver/conf/info.do. */
public class DeliverConfigInfoData {
    private DeliverConfigInfo data;

    public DeliverConfigInfo getData() {
        return data;
    }
}
