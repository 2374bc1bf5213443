package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Price;

/**
 * Receives the prices of one rate subscription inside the rate subscriber.
 */
public interface RateListener
{
    /**
     * A new price for the subscription with the given id.
     */
    public void onRate(Price price, String subscriptionId);

    public void onSubscriptionEnded(String subscriptionId);
}
