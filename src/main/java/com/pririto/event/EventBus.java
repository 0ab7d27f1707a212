/*
 * Keeps one Otto bus per name in a static map; the synchronized getEventBus factories create each
 * one lazily as an EventBusProxy. A proxy whose type is MAIN does not deliver inside post. It
 * passes the event to the application's UI handler instead, so registerApp must run before any
 * such post.
 */
package com.pririto.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.GuZhiApplication;

import java.util.HashMap;
import java.util.Map;

public class EventBus extends Bus {

    private static Map<String, EventBus> map = new HashMap<String, EventBus>();

    private static GuZhiApplication application;

    public static void registerApp(GuZhiApplication app) {
        application = app;
    }

    public EventBus() {
        super(ThreadEnforcer.ANY);
    }

    public EventBus(ThreadEnforcer type) {
        super(type);
    }

    public static synchronized EventBus getEventBus(String name) {
        EventBus bus = map.get(name);
        if (bus == null) {
            bus = new EventBusProxy();
            map.put(name, bus);
        }
        return bus;
    }

    /**
     * The enforcer is applied only when the name is new. A later call with a different type
     * returns the existing bus unchanged.
     */
    public static synchronized EventBus getEventBus(String name, ThreadEnforcer type) {
        EventBus bus = map.get(name);
        if (bus == null) {
            bus = new EventBusProxy(type);
            map.put(name, bus);
        }
        return bus;
    }

    static class EventBusProxy extends EventBus {

        private ThreadEnforcer type = ThreadEnforcer.ANY;

        public EventBusProxy() {
        }

        public EventBusProxy(ThreadEnforcer type) {
            super(type);
            this.type = type;
        }

        public ThreadEnforcer getType() {
            return type;
        }

        /**
         * This only changes whether post defers delivery; the enforcer given to Bus at
         * construction stays the same.
         */
        public void setType(ThreadEnforcer type) {
            this.type = type;
        }

        @Override
        public void post(final Object obj) {
            if (type == ThreadEnforcer.MAIN) {
                application.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs later, on the handler, so post returns before any subscriber
                        // is called.
                        EventBusProxy.super.post(obj);
                    }
                });
            } else {
                super.post(obj);
            }
        }
    }

}
