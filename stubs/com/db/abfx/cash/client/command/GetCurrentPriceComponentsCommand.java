// Stand-in for the trading platform's server command that fetches a pair's current price components: base spot rates, shades and, if held, the forward quote set.
package com.db.abfx.cash.client.command;

import com.db.abfx.cash.client.domain.BaseSpotRateConverter;
import com.db.abfx.cash.client.domain.BaseSpotRateTO;
import com.db.abfx.cash.client.domain.ShadeConverter;
import com.db.abfx.cash.client.domain.ShadeTO;
import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.domain.RateComponents;
import com.db.abfx.cash.common.domain.Shade;
import com.db.abfx.cash.common.service.fwdcomponentsrepository.FwdComponentsRepository;
import com.db.abfx.cash.common.service.quote.RateComponentsRepository;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.tradingplus.common.command.ServerCommand;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.system.Registry;

/**
 * Asks for the current components of one pair. Executed on the server side, it reads the
 * registry's RateComponentsRepository and FwdComponentsRepository, fills its results and returns
 * itself.
 */
public class GetCurrentPriceComponentsCommand implements ServerCommand
{
    private String product;
    private String ccyPair;
    private BaseSpotRateTO[] baseSpotRateTos = new BaseSpotRateTO[0];
    private ShadeTO[] shadeTos = new ShadeTO[0];
    private QuoteSet fwdQuoteSet;

    public void setProduct(String product)
    {
        this.product = product;
    }

    public void setCcyPair(String ccyPairCode)
    {
        this.ccyPair = ccyPairCode;
    }

    public BaseSpotRateTO[] getBaseSpotRateTos()
    {
        return baseSpotRateTos;
    }

    public ShadeTO[] getShadeTos()
    {
        return shadeTos;
    }

    public boolean hasFwdQuoteSet()
    {
        return fwdQuoteSet != null;
    }

    public QuoteSet getFwdQuoteSet()
    {
        return fwdQuoteSet;
    }

    public Object execute()
    {
        Registry registry = Registry.getInstance();
        RateComponentsRepository rateRepository =
                (RateComponentsRepository) registry.lookup("RateComponentsRepository");
        FwdComponentsRepository fwdRepository =
                (FwdComponentsRepository) registry.lookup("FwdComponentsRepository");
        CcyPair pair = CcyPair.createCcyPair(ccyPair);

        RateComponents components = rateRepository.getCurrentRateComponents(pair);
        BaseSpotRate[] rates = components.getBaseSpotRates();
        baseSpotRateTos = new BaseSpotRateTO[rates.length];
        for (int i = 0; i < rates.length; i++)
        {
            baseSpotRateTos[i] = BaseSpotRateConverter.toTO(rates[i]);
        }
        Shade[] shades = components.getShades();
        shadeTos = new ShadeTO[shades.length];
        for (int i = 0; i < shades.length; i++)
        {
            shadeTos[i] = ShadeConverter.toTO(shades[i]);
        }

        fwdQuoteSet = fwdRepository.hasQuoteSet(pair) ? fwdRepository.getQuoteSet(pair) : null;
        return this;
    }

    public String toString()
    {
        return "GetCurrentPriceComponentsCommand[" + product + " " + ccyPair + "]";
    }
}
