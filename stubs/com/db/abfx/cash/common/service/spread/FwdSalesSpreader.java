// Stand-in for the trading platform's forward sales spreader: sales markups on swap points.
package com.db.abfx.cash.common.service.spread;

import com.db.abfx.cash.common.domain.Price;

public interface FwdSalesSpreader
{
    void applyFwdSalesSpread(Price price);
}
