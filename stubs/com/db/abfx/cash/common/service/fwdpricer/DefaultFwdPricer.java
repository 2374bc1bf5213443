// Stand-in for the trading platform's forward pricer: swap points of the value date from the pair's quote set.
package com.db.abfx.cash.common.service.fwdpricer;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.service.fwdcomponentsrepository.FwdComponentsRepository;
import com.db.abfx.cash.common.service.tenorcalculator.TenorCalculator;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.system.Registry;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The quote set holds bid and ask points in pips by tenor; spot counts as zero points. The value
 * date of each forward leg takes the points of its date, or the straight line by days between the
 * known dates around it, times the price's pip factor. A date outside the known ones, or a pair
 * without a quote set, makes the price invalid. Spot prices, invalid prices and legs with neither
 * tenor nor date are left alone.
 */
public class DefaultFwdPricer implements FwdPricer
{
    private static final double DAY = 24 * 60 * 60 * 1000.0;

    public void price(Price price)
    {
        if (!price.isValid() || price.getProduct() == Product.SPOT)
        {
            return;
        }
        CcyPair pair = price.getCcyPair();
        FwdComponentsRepository repository =
                (FwdComponentsRepository) Registry.getInstance().lookup("FwdComponentsRepository");
        if (!repository.hasQuoteSet(pair))
        {
            price.setInvalid("No forward points for " + pair);
            return;
        }
        QuoteSet quoteSet = repository.getQuoteSet(pair);
        price.setQuoteSet(quoteSet);
        TenorCalculator calculator = (TenorCalculator) Registry.getInstance().lookup("TenorCalculator");
        Map curve = curve(quoteSet, pair, calculator);

        PriceLeg[] legs = price.getProduct() == Product.OUTRIGHT
                ? new PriceLeg[] {price.getOutrightLeg()}
                : new PriceLeg[] {price.getNearSwapLeg(), price.getFarSwapLeg()};
        for (int i = 0; i < legs.length; i++)
        {
            FinDate date = legs[i].getValueDate();
            if (date == null && legs[i].isTenorSpecified())
            {
                date = calculator.resolveTenor(pair, legs[i].getTenor());
            }
            if (date == null)
            {
                continue;
            }
            double[] points = interpolate(curve, date.getDate().getTime());
            if (points == null)
            {
                price.setInvalid("No forward points for " + pair + " on " + date);
                return;
            }
            legs[i].setTraderSwapPoints(points[0] * price.getFwdPipFactor(), MarketSide.BID);
            legs[i].setTraderSwapPoints(points[1] * price.getFwdPipFactor(), MarketSide.ASK);
        }
    }

    /**
     * Bid and ask points by value date in milliseconds, spot at zero. Tenors that the calculator
     * cannot resolve are skipped.
     */
    private static Map curve(QuoteSet quoteSet, CcyPair pair, TenorCalculator calculator)
    {
        Map curve = new TreeMap();
        curve.put(new Long(calculator.resolveTenor(pair, "SPOT").getDate().getTime()), new double[] {0.0, 0.0});
        String[] tenors = quoteSet.getTenors();
        for (int i = 0; i < tenors.length; i++)
        {
            if (calculator.canResolve(pair, tenors[i]))
            {
                curve.put(new Long(calculator.resolveTenor(pair, tenors[i]).getDate().getTime()),
                        new double[] {quoteSet.getBidPoints(tenors[i]), quoteSet.getAskPoints(tenors[i])});
            }
        }
        return curve;
    }

    private static double[] interpolate(Map curve, long time)
    {
        long lowTime = 0;
        double[] low = null;
        for (Iterator i = curve.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            long pointTime = ((Long) entry.getKey()).longValue();
            double[] point = (double[]) entry.getValue();
            if (pointTime == time)
            {
                return point;
            }
            if (pointTime > time)
            {
                if (low == null)
                {
                    return null;
                }
                double share = ((time - lowTime) / DAY) / ((pointTime - lowTime) / DAY);
                return new double[] {low[0] + (point[0] - low[0]) * share, low[1] + (point[1] - low[1]) * share};
            }
            lowTime = pointTime;
            low = point;
        }
        return null;
    }
}
