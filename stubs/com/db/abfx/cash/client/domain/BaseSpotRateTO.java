// Stand-in for the trading platform's base spot rate transfer object: the wire form of a BaseSpotRate (pair code, uid, mid, valid).
package com.db.abfx.cash.client.domain;

/**
 * A base spot rate as the server sends it: the pair as its code.
 */
public class BaseSpotRateTO
{
    private String ccyPair;
    private long uid;
    private double mid;
    private boolean valid;

    public String getCcyPair()
    {
        return ccyPair;
    }

    public void setCcyPair(String ccyPair)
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
}
