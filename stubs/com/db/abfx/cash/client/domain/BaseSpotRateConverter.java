// Stand-in for the trading platform's base spot rate converter: turns the wire form into the domain value and back.
package com.db.abfx.cash.client.domain;

import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.tradingplus.common.domain.CcyPair;

/**
 * Converts between BaseSpotRateTO and BaseSpotRate.
 */
public class BaseSpotRateConverter
{
    private BaseSpotRateConverter()
    {
    }

    public static BaseSpotRate convertBaseSpotRateTO(BaseSpotRateTO to)
    {
        BaseSpotRate rate = new BaseSpotRate();
        rate.setCcyPair(CcyPair.createCcyPair(to.getCcyPair()));
        rate.setUid(to.getUid());
        rate.setMid(to.getMid());
        rate.setValid(to.isValid());
        return rate;
    }

    public static BaseSpotRateTO toTO(BaseSpotRate rate)
    {
        BaseSpotRateTO to = new BaseSpotRateTO();
        to.setCcyPair(rate.getCcyPair().getCode());
        to.setUid(rate.getUid());
        to.setMid(rate.getMid());
        to.setValid(rate.isValid());
        return to;
    }
}
