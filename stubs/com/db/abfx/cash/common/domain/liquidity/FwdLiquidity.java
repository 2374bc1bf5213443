// Stand-in for the trading platform's forward liquidity: the amount (in the pair's base currency) still available per side, by value date and by tenor.
package com.db.abfx.cash.common.domain.liquidity;

import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.domain.MarketSide;

import java.util.HashMap;
import java.util.Map;

/**
 * Forward liquidity of one pair for one client, per side, in the base currency. A value date or
 * tenor with no amount of its own has the side's default amount.
 */
public class FwdLiquidity
{
    private final double[] defaults = new double[2];
    private final Map[] byDate = { new HashMap(), new HashMap() };
    private final Map[] byTenor = { new HashMap(), new HashMap() };

    public FwdLiquidity()
    {
    }

    public FwdLiquidity(double bid, double ask)
    {
        defaults[0] = bid;
        defaults[1] = ask;
    }

    private static int slot(MarketSide side)
    {
        return side == MarketSide.BID ? 0 : 1;
    }

    public double getLiquidityAvailable(MarketSide side)
    {
        return defaults[slot(side)];
    }

    public void setLiquidityAvailable(MarketSide side, double amount)
    {
        defaults[slot(side)] = amount;
    }

    public double getLiquidityAvailable(MarketSide side, FinDate valueDate)
    {
        return find(byDate[slot(side)], valueDate, side);
    }

    public void setLiquidityAvailable(MarketSide side, FinDate valueDate, double amount)
    {
        byDate[slot(side)].put(valueDate, new Double(amount));
    }

    public double getLiquidityAvailable(MarketSide side, String tenor)
    {
        return find(byTenor[slot(side)], tenor, side);
    }

    public void setLiquidityAvailable(MarketSide side, String tenor, double amount)
    {
        byTenor[slot(side)].put(tenor, new Double(amount));
    }

    private double find(Map amounts, Object key, MarketSide side)
    {
        Double amount = (Double) amounts.get(key);
        return amount != null ? amount.doubleValue() : defaults[slot(side)];
    }

    public String toString()
    {
        return "FwdLiquidity[" + defaults[0] + "/" + defaults[1] + ", byDate=" + byDate[0] + "/" + byDate[1]
                + ", byTenor=" + byTenor[0] + "/" + byTenor[1] + "]";
    }
}
