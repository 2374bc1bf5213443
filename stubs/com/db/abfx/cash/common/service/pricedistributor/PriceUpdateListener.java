// Stand-in for the trading platform's price update listener: called when a pair's price has changed.
package com.db.abfx.cash.common.service.pricedistributor;

import com.db.abfx.cash.common.domain.Product;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;

public interface PriceUpdateListener
{
    void priceUpdated(ClientPK clientPK, CcyPair ccyPair, Product product);
}
