// Stand-in for the trading platform's market side: BID or ASK, each the other's inverse.
package com.db.tradingplus.common.domain;

import com.db.tradingplus.common.util.enum_.Enum;

import java.util.Vector;

public class MarketSide extends Enum
{
    private static final long serialVersionUID = 1L;

    private static Vector values = new Vector();

    public static final MarketSide BID = new MarketSide("BID", 0);
    public static final MarketSide ASK = new MarketSide("ASK", 1);

    private MarketSide(String name, int index)
    {
        super(values, name, index);
    }

    public MarketSide invert()
    {
        return this == BID ? ASK : BID;
    }
}
