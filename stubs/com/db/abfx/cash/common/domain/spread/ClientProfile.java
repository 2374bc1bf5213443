// Stand-in for the trading platform's client profile: how long a client's request-for-stream (intervention) prices live, for spot and for swaps.
package com.db.abfx.cash.common.domain.spread;

/**
 * Per-client settings read by the rate subscriber: the time to live, in milliseconds, of
 * intervention streams for spot and for outrights and swaps.
 */
public class ClientProfile
{
    private long spotRfsTTL;
    private long swapRfsTTL;

    public long getSpotRfsTTL()
    {
        return spotRfsTTL;
    }

    public void setSpotRfsTTL(long ttl)
    {
        this.spotRfsTTL = ttl;
    }

    public long getSwapRfsTTL()
    {
        return swapRfsTTL;
    }

    public void setSwapRfsTTL(long ttl)
    {
        this.swapRfsTTL = ttl;
    }
}
