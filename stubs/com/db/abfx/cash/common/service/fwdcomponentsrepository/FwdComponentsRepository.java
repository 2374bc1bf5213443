// Stand-in for the trading platform's forward components store: the latest forward quote set per pair.
package com.db.abfx.cash.common.service.fwdcomponentsrepository;

import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.tradingplus.common.domain.CcyPair;

public interface FwdComponentsRepository
{
    void putQuoteSet(CcyPair ccyPair, QuoteSet quoteSet);

    boolean hasQuoteSet(CcyPair ccyPair);

    QuoteSet getQuoteSet(CcyPair ccyPair);
}
