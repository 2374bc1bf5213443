// Stand-in for the trading platform's timed map: a HashMap whose entries expire after a timeout.
package com.db.tradingplus.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * get returns null for an entry put longer ago than the timeout, and drops it.
 */
public class TimedHashMap extends HashMap
{
    private static final long serialVersionUID = 1L;

    private final long timeoutMillis;
    private final Map putTimes = new HashMap();

    public TimedHashMap(long timeoutMillis)
    {
        this.timeoutMillis = timeoutMillis;
    }

    public Object put(Object key, Object value)
    {
        putTimes.put(key, new Long(System.currentTimeMillis()));
        return super.put(key, value);
    }

    public Object get(Object key)
    {
        Long putTime = (Long) putTimes.get(key);
        if (putTime != null
                && System.currentTimeMillis() - putTime.longValue() > timeoutMillis)
        {
            putTimes.remove(key);
            super.remove(key);
            return null;
        }
        return super.get(key);
    }
}
