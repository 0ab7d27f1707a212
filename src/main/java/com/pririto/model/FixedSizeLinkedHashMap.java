package com.pririto.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A LinkedHashMap that drops its eldest entries past MAX_SIZE. */
public class FixedSizeLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final int MAX_SIZE = 500;

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > MAX_SIZE;
    }
}
