/*
 * Counts how many times each key has been added and not yet removed; only keys with a positive
 * count are kept in the map.
 */
package ratesapi.fx.common.services.fwdratesubscriber;

import java.util.HashMap;
import java.util.Map;

public class Counter {

    private Map counterByKey = new HashMap();

    public int count(Object key) {
        if (counterByKey.containsKey(key)) {
            return ((Integer) counterByKey.get(key)).intValue();
         }
         return 0;
    }

    /**
     * Returns the count before the decrement, so 1 means this call dropped the key, and an absent
     * key returns 0 and changes nothing.
     */
    public int remove(Object key) {
        int count = count(key);
        if (count > 1) {
            counterByKey.put(key, new Integer(count - 1));
        } else if (count == 1) {
            counterByKey.remove(key);
        }
        return count;
    }

    public void add(Object key) {
        counterByKey.put(key, new Integer(count(key) + 1));
    }


}
