// Stand-in for the trading platform's liquidity bookkeeping: base currency amounts used per pair and side.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateDistributor;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.system.Registry;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Shared by the spot and forward usage. A trade's client left (base currency) amount tells the
 * side: a client that receives the base currency bought at the ASK, one that pays it sold at the
 * BID.
 */
class UsedLiquidity
{
    /**
     * Rounding slack when an amount converted at the mid is compared with liquidity.
     */
    private static final double TOLERANCE = 0.01;

    private final Map usedByPair = new HashMap();

    /**
     * Reads the currencypair elements of a usage or calculator into {bid, ask} by pair.
     */
    static void configure(Configuration config, Map configuredByPair) throws ConfigurationException
    {
        Configuration[] pairs = config.getChildren("currencypair");
        for (int i = 0; i < pairs.length; i++)
        {
            configuredByPair.put(CcyPair.createCcyPair(pairs[i].getAttribute("name")), new double[] {
                Double.parseDouble(pairs[i].getAttribute("bid")), Double.parseDouble(pairs[i].getAttribute("ask"))});
        }
    }

    /**
     * {bid, ask} of the pair's configured liquidity less what is used, down to zero; an unknown
     * pair has none.
     */
    synchronized double[] left(Map configuredByPair, CcyPair pair)
    {
        double[] configured = (double[]) configuredByPair.get(pair);
        if (configured == null)
        {
            return new double[2];
        }
        double[] used = (double[]) usedByPair.get(pair);
        if (used == null)
        {
            used = new double[2];
        }
        return new double[] {Math.max(0.0, configured[0] - used[0]), Math.max(0.0, configured[1] - used[1])};
    }

    /**
     * Takes (sign 1) or gives back (sign -1) the client left amount of the trade's booked leg; the
     * notifying use also tells PriceUpdateDistributor that the pair traded.
     */
    void apply(Trade trade, int sign, boolean notify)
    {
        double clientLeftAmount = clientLeftAmount(trade);
        if (clientLeftAmount == 0.0)
        {
            return;
        }
        MarketSide side = clientLeftAmount > 0 ? MarketSide.ASK : MarketSide.BID;
        synchronized (this)
        {
            double[] used = (double[]) usedByPair.get(trade.getCcyPair());
            if (used == null)
            {
                used = new double[2];
                usedByPair.put(trade.getCcyPair(), used);
            }
            int i = side == MarketSide.BID ? 0 : 1;
            used[i] = Math.max(0.0, used[i] + sign * Math.abs(clientLeftAmount));
        }
        if (notify)
        {
            ((PriceUpdateDistributor) Registry.getInstance().lookup("PriceUpdateDistributor")).pairTraded(trade.getCcyPair());
        }
    }

    /**
     * The booked leg of a trade: the far leg of a swap, the near leg of anything else.
     */
    private static double clientLeftAmount(Trade trade)
    {
        return trade.getProduct() == Product.SWAP ? trade.getClientFarLeftAmount() : trade.getClientNearLeftAmount();
    }

    /**
     * The amount, converted to the base currency at the pair's mid when the price is in the
     * quoted currency, fits into the available liquidity.
     */
    static boolean fits(Price price, double amount, double available)
    {
        double base = price.isAmountInBaseCcy() ? amount : amount / FwdLockedLiquidity.mid(price.getCcyPair());
        return base <= available + TOLERANCE;
    }
}
