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
        Configuration[] pairs = config.getChildren("currencypair");
        for (int i = 0; i < pairs.length; i++)
        {
            liquidityByPair.put(CcyPair.createCcyPair(pairs[i].getAttribute("name")), new double[] {
                Double.parseDouble(pairs[i].getAttribute("bid")), Double.parseDouble(pairs[i].getAttribute("ask"))});
        }
    }

    /**
     * What is left of the pair, as a new object; an unknown pair has none.
     */
    public FwdLiquidity getLiquidity(CcyPair ccyPair)
    {
        double[] configured = (double[]) liquidityByPair.get(ccyPair);
        if (configured == null)
        {
            return new FwdLiquidity(0.0, 0.0);
        }
        return new FwdLiquidity(Math.max(0.0, configured[0] - used.get(ccyPair, MarketSide.BID)),
                Math.max(0.0, configured[1] - used.get(ccyPair, MarketSide.ASK)));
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
            used.apply(trade, UsedLiquidity.clientLeftAmount(trade), 1, flag);
        }
    }

    public void unuseLiquidity(ClientPK clientPK, Trade trade)
    {
        if (trade.getProduct() != Product.SPOT)
        {
            used.apply(trade, UsedLiquidity.clientLeftAmount(trade), -1, false);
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
