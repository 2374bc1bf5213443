// Stand-in for the trading platform's forward pair adapter: gives the forward quote set subscriber.
package com.db.fxit.fxplusimpl.pricing;

import com.db.fxplus.comms.nirvana.quote.QuoteSetSubscriber;

public class FwdCcyPairAdapter {
    private final QuoteSetSubscriber priceSubscriber;

    public FwdCcyPairAdapter(QuoteSetSubscriber priceSubscriber) {
        this.priceSubscriber = priceSubscriber;
    }

    public QuoteSetSubscriber getPriceSubscriber() {
        return priceSubscriber;
    }
}
