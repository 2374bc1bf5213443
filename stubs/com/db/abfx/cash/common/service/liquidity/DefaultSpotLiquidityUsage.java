// Stand-in for the trading platform's spot liquidity usage: spot liquidity taken by booked trades, in process.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.system.Registry;

import java.util.Map;

/**
 * A price fits when its spot leg amount is within what SpotLiquidityCalculator has left. The flag
 * of useLiquidity says whether PriceUpdateDistributor hears pairTraded (replayed trades pass
 * false).
 */
public class DefaultSpotLiquidityUsage implements SpotLiquidityUsage
{
    private final UsedLiquidity used = new UsedLiquidity();

    double[] left(Map configuredByPair, CcyPair pair)
    {
        return used.left(configuredByPair, pair);
    }

    public boolean canUseLiquidity(Price price, MarketSide side)
    {
        return fits(price, side, liquidity(price));
    }

    public boolean canUseLiquidityForBatch(Price price, MarketSide side, String subscriptionId)
    {
        SpotLiquidity liquidity = liquidity(price);
        ((BatchSpotLockedLiquidity) Registry.getInstance().lookup("BatchSpotLockedLiquidity")).update(liquidity, subscriptionId);
        return fits(price, side, liquidity);
    }

    public void useLiquidity(ClientPK clientPK, Trade trade, boolean flag)
    {
        used.apply(trade, 1, flag);
    }

    public void unuseLiquidity(ClientPK clientPK, Trade trade)
    {
        used.apply(trade, -1, false);
    }

    private static SpotLiquidity liquidity(Price price)
    {
        SpotLiquidityCalculator calculator = (SpotLiquidityCalculator) Registry.getInstance().lookup("SpotLiquidityCalculator");
        return calculator.getLiquidity(price.getClientPK(), price.getCcyPair());
    }

    private static boolean fits(Price price, MarketSide side, SpotLiquidity liquidity)
    {
        return UsedLiquidity.fits(price, price.getSpotLeg().getAmount(), liquidity.getLiquidityAvailable(side));
    }
}
