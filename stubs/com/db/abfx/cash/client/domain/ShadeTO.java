// Stand-in for the trading platform's shade transfer object: the wire form of a Shade (pair code, unique id, market move).
package com.db.abfx.cash.client.domain;

/**
 * A shade as the server sends it: the pair as its code.
 */
public class ShadeTO
{
    private String ccyPair;
    private String uniqueId;
    private double marketMove;

    public String getCcyPair()
    {
        return ccyPair;
    }

    public void setCcyPair(String ccyPair)
    {
        this.ccyPair = ccyPair;
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    public double getMarketMove()
    {
        return marketMove;
    }

    public void setMarketMove(double marketMove)
    {
        this.marketMove = marketMove;
    }
}
