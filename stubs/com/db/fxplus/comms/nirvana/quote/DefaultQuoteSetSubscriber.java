// Stand-in for the trading platform's quote set subscription: keeps pairs and listeners and hands quote sets on.
package com.db.fxplus.comms.nirvana.quote;

import com.db.fxplus.coreserver.QuoteListener;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Fed by its rate manager. Listeners run on the caller's thread, outside the lock; one
 * listener's exception is logged and does not stop the others.
 */
public class DefaultQuoteSetSubscriber implements QuoteSetSubscriber {
    private static final Log log = LogFactory.getLog(DefaultQuoteSetSubscriber.class);

    private final Set ccyPairs = new LinkedHashSet();
    private final List listeners = new ArrayList();

    public synchronized void addCcy(String ccyPair) {
        ccyPairs.add(ccyPair);
    }

    public synchronized void removeCcy(String ccyPair) {
        ccyPairs.remove(ccyPair);
    }

    public synchronized void addQuoteListener(QuoteListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeQuoteListener(QuoteListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the pairs added, in the order they were added
     */
    public synchronized String[] getCcyPairs() {
        return (String[]) ccyPairs.toArray(new String[0]);
    }

    public void publish(String channelName, QuoteSet quoteSet) {
        QuoteListener[] copy = getListeners();
        for (int i = 0; i < copy.length; i++) {
            try {
                copy[i].processQuote(channelName, quoteSet);
            } catch (RuntimeException e) {
                log.error("Quote listener failed on " + quoteSet, e);
            }
        }
    }

    public void cancelAllQuotes(String channelName) {
        QuoteListener[] copy = getListeners();
        for (int i = 0; i < copy.length; i++) {
            try {
                copy[i].cancelAllQuotes(channelName);
            } catch (RuntimeException e) {
                log.error("Quote listener failed to cancel " + channelName, e);
            }
        }
    }

    private synchronized QuoteListener[] getListeners() {
        return (QuoteListener[]) listeners.toArray(new QuoteListener[0]);
    }
}
