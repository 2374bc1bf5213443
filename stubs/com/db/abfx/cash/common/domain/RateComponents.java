// Stand-in for the trading platform's rate components: the base spot rates and shades a pair is priced from, a valid flag and the pair's price configuration.
package com.db.abfx.cash.common.domain;

import com.db.tradingplus.common.domain.CcyPair;

import java.util.HashMap;
import java.util.Map;

/**
 * What one pair is priced from: base spot rates and shades by pair (a cross needs the rates of
 * its legs), a valid flag and the pair's PriceConfig.
 */
public class RateComponents
{
    private final Map baseSpotRates = new HashMap();
    private final Map shades = new HashMap();
    private boolean valid;
    private PriceConfig priceConfig;

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public BaseSpotRate getBaseSpotRate(CcyPair ccyPair)
    {
        return (BaseSpotRate) baseSpotRates.get(ccyPair);
    }

    /**
     * Keyed by the rate's own pair; replaces the rate held for that pair.
     */
    public void putBaseSpotRate(BaseSpotRate baseSpotRate)
    {
        baseSpotRates.put(baseSpotRate.getCcyPair(), baseSpotRate);
    }

    public BaseSpotRate[] getBaseSpotRates()
    {
        return (BaseSpotRate[]) baseSpotRates.values().toArray(new BaseSpotRate[baseSpotRates.size()]);
    }

    public Shade getShade(CcyPair ccyPair)
    {
        return (Shade) shades.get(ccyPair);
    }

    /**
     * Keyed by the shade's own pair; replaces the shade held for that pair.
     */
    public void putShade(Shade shade)
    {
        shades.put(shade.getCcyPair(), shade);
    }

    public Shade[] getShades()
    {
        return (Shade[]) shades.values().toArray(new Shade[shades.size()]);
    }

    public PriceConfig getPriceConfig()
    {
        return priceConfig;
    }

    public void setPriceConfig(PriceConfig priceConfig)
    {
        this.priceConfig = priceConfig;
    }
}
