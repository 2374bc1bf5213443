// Stand-in for the trading platform's forward pricer: trader swap points on the forward legs of a price.
package com.db.abfx.cash.common.service.fwdpricer;

import com.db.abfx.cash.common.domain.Price;

public interface FwdPricer
{
    void price(Price price);
}
