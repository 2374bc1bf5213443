// Stand-in for the trading platform's per-pair price configuration: the NDF flag and the spot date.
package com.db.abfx.cash.common.domain;

import com.db.tradingplus.common.domain.FinDate;

/**
 * Settings of one currency pair that pricing reads: whether it is a non deliverable forward
 * pair, and its current spot date.
 */
public class PriceConfig
{
    private boolean ndf;
    private FinDate spotDate;

    public boolean isNdf()
    {
        return ndf;
    }

    public void setNdf(boolean ndf)
    {
        this.ndf = ndf;
    }

    public FinDate getSpotDate()
    {
        return spotDate;
    }

    public void setSpotDate(FinDate spotDate)
    {
        this.spotDate = spotDate;
    }
}
