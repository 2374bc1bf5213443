// Stand-in for the trading platform's forward liquidity: the amount (in the pair's base currency) still available on each side, the same for every value date and tenor.
package com.db.abfx.cash.common.domain.liquidity;

import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.domain.MarketSide;

/**
 * Forward liquidity of one pair for one client, per side, in the base currency. Every value date
 * and tenor has the side's amount.
 */
public class FwdLiquidity extends SpotLiquidity
{
    public FwdLiquidity(double bid, double ask)
    {
        super(bid, ask);
    }

    public double getLiquidityAvailable(MarketSide side, FinDate valueDate)
    {
        return getLiquidityAvailable(side);
    }

    public double getLiquidityAvailable(MarketSide side, String tenor)
    {
        return getLiquidityAvailable(side);
    }

    public String toString()
    {
        return "Fwd" + super.toString();
    }
}
