/*
 * Map from key to count that also remembers the order in which keys were first added. put adds a
 * key to the order list only when it is new, so updates keep a key's place, and removeFirst drops
 * the oldest key from both structures. The class has no locking; callers synchronize on it.
 */
package com.garnonia.mo.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class NotificationMap {
    private Map<String, Integer> maps = new HashMap<String, Integer>();
    private LinkedList<String> lists = new LinkedList<String>();

    public void put(String key, int value) {
        if (!maps.containsKey(key)) {
            lists.add(key);
        }
        maps.put(key, value);
    }

    public Integer get(String key) {
        return maps.get(key);
    }

    public int size() {
        return maps.size();
    }

    public Collection<Integer> values() {
        return maps.values();
    }

    public void clear() {
        maps.clear();
        lists.clear();
    }

    public Set<String> keySet() {
        return maps.keySet();
    }

    /**
     * LinkedList.removeFirst throws NoSuchElementException when the list is empty, so callers
     * check size first.
     */
    public String removeFirst() {
        String k = lists.removeFirst();
        if (k != null) {
            maps.remove(k);
        }
        return k;
    }

}
