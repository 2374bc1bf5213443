/*
 * Tracks subscriptions per currency pair with a Counter and logs each change, without contacting
 * any rate service. isSubscribed reports whether a pair has at least one subscription not yet
 * removed.
 */
package ratesapi.fx.common.services.fwdratesubscriber;

import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

public class FwdRateSubscriberMock implements FwdRateSubscriber {

    private final Log log = LogFactory.getLog(FwdRateSubscriberMock.class);

    private Counter counter = new Counter();

    /**
     * @see FwdRateSubscriber#subscribe(com.db.tradingplus.common.domain.CcyPair)
     */
    public synchronized void subscribe(CcyPair pair) {
        log.info("Adding new subscriber for ccypair :" + pair);
        counter.add(pair);
    }

    /**
     * @see FwdRateSubscriber#unsubscribe(com.db.tradingplus.common.domain.CcyPair)
     */
    public synchronized void unsubscribe(CcyPair pair) {
        counter.remove(pair);
        log.info("Removed subscription for ccypair :" + pair);
    }

    public synchronized boolean isSubscribed(String ccyPair) {
        // The code string becomes a CcyPair because the counter is keyed by the CcyPair objects
        // given to subscribe.
        return counter.count(CcyPair.createCcyPair(ccyPair)) > 0;
    }
}
