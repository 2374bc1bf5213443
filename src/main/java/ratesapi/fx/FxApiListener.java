package ratesapi.fx;

/**
 * Receives everything the Fx API reports to its client: quotes, ended subscriptions, connection
 * changes and log messages. Quotes and subscription ends arrive on the notifier's own thread.
 *
 * @see FxApi#connect(FxApiListener)
 */
public interface FxApiListener
{
    public void onDebug(String message);

    public void onInfo(String message);

    public void onWarning(String message);

    public void onError(String message);

    /**
     * New quotes for one subscription.
     */
    public void onQuotes(Quotes quotes);

    /**
     * The subscription with this id sends no more quotes.
     */
    public void onSubscriptionEnded(String subscriptionId);

    /**
     * The connection status changed; the status values are the authenticator's.
     */
    public void onConnectionChanged(int status);
}
