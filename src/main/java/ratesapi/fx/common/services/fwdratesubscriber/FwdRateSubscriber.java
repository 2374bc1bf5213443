package ratesapi.fx.common.services.fwdratesubscriber;

import com.db.tradingplus.common.domain.CcyPair;

/**
 * Keeps forward rates (forward quote sets) coming for the pairs that have outright or swap
 * subscriptions. Subscriptions are counted per pair: each subscribe needs its own unsubscribe.
 */
public interface FwdRateSubscriber
{
    public void subscribe(CcyPair pair);

    public void unsubscribe(CcyPair pair);
}
