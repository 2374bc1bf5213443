// Stand-in for the trading platform's spot sales spreader: sales markups on spot rates.
package com.db.abfx.cash.common.service.spread;

import com.db.abfx.cash.common.domain.Price;

public interface SpotSalesSpreader
{
    void applySpotSalesSpread(Price price);
}
