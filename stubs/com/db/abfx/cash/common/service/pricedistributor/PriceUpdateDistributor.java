// Stand-in for the trading platform's price update distributor: tells price listeners when a pair changes.
package com.db.abfx.cash.common.service.pricedistributor;

import com.db.abfx.cash.common.domain.Product;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;

public interface PriceUpdateDistributor
{
    void addPriceUpdateListener(ClientPK clientPK, CcyPair ccyPair, Product product, PriceUpdateListener listener);

    void removePriceUpdateListener(ClientPK clientPK, CcyPair ccyPair, Product product, PriceUpdateListener listener);

    /**
     * Codes of the pairs that have listeners.
     */
    String[] getBaseCcyPairCodes();

    void swapPointsUpdated(CcyPair ccyPair);

    void spotRateUpdated(CcyPair ccyPair);

    void pairTraded(CcyPair ccyPair);
}
