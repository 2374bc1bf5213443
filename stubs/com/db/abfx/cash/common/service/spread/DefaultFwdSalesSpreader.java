// Stand-in for the trading platform's forward sales spreader: the configured sales markup on forward swap points.
package com.db.abfx.cash.common.service.spread;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.tradingplus.common.domain.MarketSide;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Sets the sales swap points markup of both sides on the outright or swap legs. Spot prices have
 * none, and invalid prices are left alone. Configuration: see SalesMarkups.
 */
public class DefaultFwdSalesSpreader implements FwdSalesSpreader, Configurable
{
    private final SalesMarkups markups = new SalesMarkups();

    public void configure(Configuration config) throws ConfigurationException
    {
        markups.configure(config);
    }

    public void applyFwdSalesSpread(Price price)
    {
        if (!price.isValid())
        {
            return;
        }
        double markup = markups.getMarkup(price);
        PriceLeg[] legs = {price.getOutrightLeg(), price.getNearSwapLeg(), price.getFarSwapLeg()};
        for (int i = 0; i < legs.length; i++)
        {
            if (legs[i] != null)
            {
                legs[i].setSalesSwapPointsMarkup(markup, MarketSide.BID);
                legs[i].setSalesSwapPointsMarkup(markup, MarketSide.ASK);
            }
        }
    }
}
