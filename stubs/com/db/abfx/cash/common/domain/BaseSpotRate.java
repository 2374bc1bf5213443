// Stand-in for the trading platform's base spot rate: the mid spot of one pair with a sequence id that orders updates.
package com.db.abfx.cash.common.domain;

import com.db.tradingplus.common.domain.CcyPair;

/**
 * The mid spot rate of one pair. Every new rate of a pair gets a higher uid, so compareUID tells
 * which of two rates is newer.
 */
public class BaseSpotRate
{
    private CcyPair ccyPair;
    private long uid;
    private double mid;
    private boolean valid;
    private long receivedByClientTimestamp;

    public CcyPair getCcyPair()
    {
        return ccyPair;
    }

    public void setCcyPair(CcyPair ccyPair)
    {
        this.ccyPair = ccyPair;
    }

    public long getUid()
    {
        return uid;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    public double getMid()
    {
        return mid;
    }

    public void setMid(double mid)
    {
        this.mid = mid;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public void setReceivedByClientTimestamp(long timestamp)
    {
        this.receivedByClientTimestamp = timestamp;
    }

    /**
     * Negative when this rate is older than the other, zero for the same uid, positive when newer.
     */
    public int compareUID(BaseSpotRate other)
    {
        if (uid < other.uid)
        {
            return -1;
        }
        return uid == other.uid ? 0 : 1;
    }

    public String toString()
    {
        return "BaseSpotRate[" + ccyPair + ", uid=" + uid + ", mid=" + mid + ", valid=" + valid + "]";
    }
}
