// Stand-in for the trading platform's spot pricer: trader bid/ask around the current mid by a ladder of spreads.
package com.db.abfx.cash.common.service.spotpricer;

import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.RateComponents;
import com.db.abfx.cash.common.domain.Shade;
import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.abfx.cash.common.service.quote.RateComponentsRepository;
import com.db.abfx.cash.common.service.rounder.PriceRounder;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.system.Registry;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Spreads are full bid-to-ask widths in pips, by base currency amount up to and including
 * upTo; the rung without upTo takes anything larger. A pair without rungs uses the default:
 * <pre>
 * &lt;default spread="2.0"/&gt;
 * &lt;currencypair name="EURUSD"&gt;
 *   &lt;rung upTo="1000000" spread="1.0"/&gt;&lt;rung upTo="5000000" spread="2.0"/&gt;&lt;rung spread="4.0"/&gt;
 * &lt;/currencypair&gt;
 * </pre>
 * The mid is the base spot rate plus the shade's market move. Bid is rounded down and ask up to
 * the price's spot rounding, and every leg of the price gets them with the mid.
 */
public class DefaultSpotPricer implements SpotPricer, Configurable
{
    /**
     * Rounding slack when an amount converted at the mid is compared with liquidity.
     */
    private static final double TOLERANCE = 0.01;

    private final Map laddersByPair = new HashMap();
    private double defaultSpread;

    public void configure(Configuration config) throws ConfigurationException
    {
        defaultSpread = Double.parseDouble(config.getChild("default").getAttribute("spread", "2.0"));
        Configuration[] pairs = config.getChildren("currencypair");
        for (int i = 0; i < pairs.length; i++)
        {
            Configuration[] rungs = pairs[i].getChildren("rung");
            double[][] ladder = new double[rungs.length][];
            for (int j = 0; j < rungs.length; j++)
            {
                ladder[j] = new double[] {Double.parseDouble(rungs[j].getAttribute("upTo", String.valueOf(Double.MAX_VALUE))),
                    Double.parseDouble(rungs[j].getAttribute("spread"))};
            }
            laddersByPair.put(CcyPair.createCcyPair(pairs[i].getAttribute("name")), ladder);
        }
    }

    /**
     * An invalid price is left alone. No valid rate makes it invalid. A side whose spot leg amount
     * is more than the price's spot liquidity becomes untradable; no side is made tradable here.
     */
    public void price(Price price)
    {
        if (!price.isValid())
        {
            return;
        }
        CcyPair pair = price.getCcyPair();
        RateComponentsRepository repository =
                (RateComponentsRepository) Registry.getInstance().lookup("RateComponentsRepository");
        RateComponents components = repository.getCurrentRateComponents(pair);
        BaseSpotRate rate = components.getBaseSpotRate(pair);
        if (!components.isValid() || rate == null || !rate.isValid())
        {
            price.setInvalid("No valid spot rate for " + pair);
            return;
        }
        Shade shade = components.getShade(pair);
        double mid = rate.getMid() + (shade == null ? 0.0 : shade.getMarketMove());
        double toBase = price.isAmountInBaseCcy() ? 1.0 : 1.0 / mid;

        PriceLeg[] legs = {price.getSpotLeg(), price.getOutrightLeg(), price.getNearSwapLeg(), price.getFarSwapLeg()};
        double amount = 0.0;
        for (int i = 0; i < legs.length; i++)
        {
            if (legs[i] != null)
            {
                amount = Math.max(amount, legs[i].getAmount() * toBase);
            }
        }
        double half = spread(pair, amount) * price.getFwdPipFactor() / 2;
        PriceRounder rounder = (PriceRounder) Registry.getInstance().lookup("PriceRounder");
        double bid = rounder.roundDown(mid - half, price.getSpotRounding());
        double ask = rounder.roundUp(mid + half, price.getSpotRounding());
        for (int i = 0; i < legs.length; i++)
        {
            if (legs[i] != null)
            {
                legs[i].setMidSpot(mid);
                legs[i].setTraderSpot(bid, MarketSide.BID);
                legs[i].setTraderSpot(ask, MarketSide.ASK);
            }
        }
        price.setSpotRateId(String.valueOf(rate.getUid()));
        if (shade != null)
        {
            price.setShadeId(shade.getUniqueId());
        }

        SpotLiquidity liquidity = price.getSpotLiquidity();
        double spotAmount = price.getSpotLeg().getAmount() * toBase;
        MarketSide[] sides = {MarketSide.BID, MarketSide.ASK};
        for (int i = 0; i < sides.length; i++)
        {
            if (liquidity == null || spotAmount > liquidity.getLiquidityAvailable(sides[i]) + TOLERANCE)
            {
                price.setTradable(false, sides[i]);
            }
        }
    }

    private double spread(CcyPair pair, double amount)
    {
        double[][] ladder = (double[][]) laddersByPair.get(pair);
        if (ladder == null || ladder.length == 0)
        {
            return defaultSpread;
        }
        for (int i = 0; i < ladder.length; i++)
        {
            if (amount <= ladder[i][0])
            {
                return ladder[i][1];
            }
        }
        return ladder[ladder.length - 1][1];
    }
}
