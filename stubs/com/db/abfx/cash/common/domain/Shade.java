// Stand-in for the trading platform's shade: a market move on one pair's spot, identified by a unique id ending in ":<sequence>".
package com.db.abfx.cash.common.domain;

import com.db.tradingplus.common.domain.CcyPair;

/**
 * A shade of one pair. The number after the last ':' of the unique id orders shades: a higher
 * number is newer.
 */
public class Shade
{
    private CcyPair ccyPair;
    private String uniqueId;
    private double marketMove;

    public CcyPair getCcyPair()
    {
        return ccyPair;
    }

    public void setCcyPair(CcyPair ccyPair)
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

    /**
     * The move added to the pair's mid spot, in rate units.
     */
    public double getMarketMove()
    {
        return marketMove;
    }

    public void setMarketMove(double marketMove)
    {
        this.marketMove = marketMove;
    }

    public String toString()
    {
        return "Shade[" + ccyPair + ", " + uniqueId + ", " + marketMove + "]";
    }
}
