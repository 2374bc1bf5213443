package ratesapi.fx.common;

import ratesapi.fx.FxApiException;

/**
 * One subscription, known by the id its request carries.
 */
public abstract class Subscription
{
    private final SubscriptionRequest request;

    public Subscription(SubscriptionRequest request)
    {
        this.request = request;
    }

    public SubscriptionRequest getRequest()
    {
        return request;
    }

    public String getId()
    {
        return request.getSubscriptionId();
    }

    public String getCurrencyPair()
    {
        return request.getCurrencyPair();
    }

    /** Starts the stream of quotes. */
    public abstract void subscribe() throws FxApiException;

    /** Stops the stream quietly, at the client's request. */
    public abstract void unsubscribe();

    /** Stops the stream and tells the client that the subscription ended. */
    public abstract void terminateStream();

    /** True once the stream has ended by itself or by terminateStream. */
    public abstract boolean isTerminated();
}
