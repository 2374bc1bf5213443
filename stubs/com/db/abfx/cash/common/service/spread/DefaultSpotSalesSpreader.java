// Stand-in for the trading platform's spot sales spreader: the configured sales markup on every leg's spot.
package com.db.abfx.cash.common.service.spread;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.tradingplus.common.domain.MarketSide;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Sets the sales spot markup of both sides on each leg the price has. Invalid prices are left
 * alone. Configuration: see SalesMarkups.
 */
public class DefaultSpotSalesSpreader implements SpotSalesSpreader, Configurable
{
    private final SalesMarkups markups = new SalesMarkups();

    public void configure(Configuration config) throws ConfigurationException
    {
        markups.configure(config);
    }

    public void applySpotSalesSpread(Price price)
    {
        if (!price.isValid())
        {
            return;
        }
        double markup = markups.getMarkup(price);
        PriceLeg[] legs = {price.getSpotLeg(), price.getOutrightLeg(), price.getNearSwapLeg(), price.getFarSwapLeg()};
        for (int i = 0; i < legs.length; i++)
        {
            if (legs[i] != null)
            {
                legs[i].setSalesSpotMarkup(markup, MarketSide.BID);
                legs[i].setSalesSpotMarkup(markup, MarketSide.ASK);
            }
        }
    }
}
