// Stand-in for the trading platform's spot pricer: trader spot rates on the legs of a price.
package com.db.abfx.cash.common.service.spotpricer;

import com.db.abfx.cash.common.domain.Price;

public interface SpotPricer
{
    void price(Price price);
}
