// Stand-in for the trading platform's spot liquidity: the amount (in the pair's base currency) still available on each side.
package com.db.abfx.cash.common.domain.liquidity;

import com.db.tradingplus.common.domain.MarketSide;

/**
 * Spot liquidity of one pair for one client, per side, in the base currency. FwdLiquidity keeps
 * its amounts here too.
 */
public class SpotLiquidity
{
    private final double[] available = new double[2];

    public SpotLiquidity(double bid, double ask)
    {
        available[0] = bid;
        available[1] = ask;
    }

    private static int slot(MarketSide side)
    {
        return side == MarketSide.BID ? 0 : 1;
    }

    public double getLiquidityAvailable(MarketSide side)
    {
        return available[slot(side)];
    }

    public void setLiquidityAvailable(MarketSide side, double amount)
    {
        available[slot(side)] = amount;
    }

    public String toString()
    {
        return "SpotLiquidity[" + available[0] + "/" + available[1] + "]";
    }
}
