// Stand-in for the trading platform's id factory: unique ids from a prefix, time, a counter and a suffix.
package com.db.tradingplus.common.util.uid;

public class DefaultGUIDFactory
{
    private final String prefix;
    private final String suffix;
    private long counter;

    public DefaultGUIDFactory(String prefix, String suffix)
    {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * A new id, unique for this factory: prefix-time-counter-suffix.
     */
    public synchronized String createGUID()
    {
        counter++;
        return prefix + "-" + Long.toHexString(System.currentTimeMillis()) + "-" + counter
                + "-" + suffix;
    }
}
