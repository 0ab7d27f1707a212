/*
 * Turns one pushed JSON string into an event map posted on the common bus. It reads the message
 * once to learn its type. By that type it picks an event name and reads the same JSON again into
 * the matching class. The map always carries an "event" key plus one payload key.
 */
package com.pririto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.squareup.otto.ThreadEnforcer;
import com.pririto.event.EventBus;
import com.pririto.model.ALShop;
import com.pririto.model.XiaomiOrder;
import com.pririto.model.XiaomiUser;
import com.pririto.utils.util.JsonUtil;

import java.util.HashMap;

/** Takes a pushed message (JSON in the "message" extra) and posts it on the common bus as an order, user or shop event. */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // The first parse reads the message as ALShop only to learn its type. The shop-status
        // branch reuses this object instead of parsing again.
        ALShop shop = (ALShop) JsonUtil.getMode(message, ALShop.class);
        HashMap<String, Object> map = new HashMap<>();
        // "on_line" becomes a user event and "poi_status" becomes a shop event. Every other type,
        // including a null one, is treated as an order.
        if ("on_line".equals(shop.getType())) {
            map.put("event", "xiaome_user");
            map.put("user", JsonUtil.getMode(message, XiaomiUser.class));
        } else if ("poi_status".equals(shop.getType())) {
            map.put("event", "al_shop");
            map.put("al_shop", shop);
        } else {
            map.put("event", "xiaome_order");
            map.put("order", JsonUtil.getMode(message, XiaomiOrder.class));
        }
        // Otto's MAIN enforcer requires posting from the main thread. A receiver's onReceive runs
        // there by default.
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
    }
}
