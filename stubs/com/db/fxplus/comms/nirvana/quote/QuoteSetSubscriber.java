// Stand-in for the trading platform's quote set subscription: which pairs, and who listens.
package com.db.fxplus.comms.nirvana.quote;

import com.db.fxplus.coreserver.QuoteListener;

public interface QuoteSetSubscriber {
    void addCcy(String ccyPair);

    void removeCcy(String ccyPair);

    void addQuoteListener(QuoteListener listener);

    void removeQuoteListener(QuoteListener listener);
}
