// Stand-in for the trading platform's forward liquidity usage: configured forward liquidity less what trades used.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.liquidity.FwdLiquidity;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.system.Registry;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Forward liquidity per pair and side in the base currency, the same for every value date and
 * client:
 * <pre>
 * &lt;currencypair name="EURUSD" bid="5000000" ask="5000000"/&gt;
 * </pre>
 * Spot prices and spot trades do not touch it. An outright uses its amount, a swap the larger of
 * its two amounts; a booked swap takes its far amount.
 */
public class DefaultFwdLiquidityUsage implements FwdLiquidityUsage, Configurable
{
    private final Map liquidityByPair = new HashMap();
    private final UsedLiquidity used = new UsedLiquidity();

    public void configure(Configuration config) throws ConfigurationException
    {
        UsedLiquidity.configure(config, liquidityByPair);
    }

    /**
     * What is left of the pair, as a new object; an unknown pair has none.
     */
    public FwdLiquidity getLiquidity(CcyPair ccyPair)
    {
        double[] left = used.left(liquidityByPair, ccyPair);
        return new FwdLiquidity(left[0], left[1]);
    }

    public boolean canUseLiquidity(Price price, MarketSide side)
    {
        return fits(price, side, getLiquidity(price.getCcyPair()));
    }

    public boolean canUseLiquidityForBatch(Price price, MarketSide side, String subscriptionId)
    {
        FwdLiquidity liquidity = getLiquidity(price.getCcyPair());
        ((BatchFwdLockedLiquidity) Registry.getInstance().lookup("BatchFwdLockedLiquidity")).update(liquidity, subscriptionId);
        return fits(price, side, liquidity);
    }

    public void useLiquidity(ClientPK clientPK, Trade trade, boolean flag)
    {
        if (trade.getProduct() != Product.SPOT)
        {
            used.apply(trade, 1, flag);
        }
    }

    public void unuseLiquidity(ClientPK clientPK, Trade trade)
    {
        if (trade.getProduct() != Product.SPOT)
        {
            used.apply(trade, -1, false);
        }
    }

    private static boolean fits(Price price, MarketSide side, FwdLiquidity liquidity)
    {
        double amount;
        if (price.getProduct() == Product.OUTRIGHT)
        {
            amount = price.getOutrightLeg().getAmount();
        }
        else if (price.getProduct() == Product.SWAP)
        {
            amount = Math.max(price.getNearSwapLeg().getAmount(), price.getFarSwapLeg().getAmount());
        }
        else
        {
            return true;
        }
        return UsedLiquidity.fits(price, amount, liquidity.getLiquidityAvailable(side));
    }
}
