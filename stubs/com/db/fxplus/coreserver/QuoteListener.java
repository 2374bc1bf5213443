// Stand-in for the trading platform's quote listener: receives quote sets from a channel.
package com.db.fxplus.coreserver;

import com.db.fxplus.pricing.quote.QuoteSet;

public interface QuoteListener {
    void processQuote(String channelName, QuoteSet quoteSet);

    /**
     * Every quote received from the channel is void.
     */
    void cancelAllQuotes(String channelName);
}
