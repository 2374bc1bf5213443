package ratesapi.fx.common.services.clientnotifier;

import ratesapi.fx.FxApiListener;
import ratesapi.fx.Quotes;

/**
 * Notifies the subscriber of various types of event.
 */
public interface ClientNotifier {
    /**
     * Set the client to notify
     */
    public void setClient(FxApiListener client);
    /**
     * Notify the client that the connection status has changed.
     */
    public void notifyConnectionStatus(int status);
    /**
     * Notify the client of debug information.
     */
    public void notifyDebug(String message);
    /**
     * Notify the client of general information.
     */
    public void notifyInfo(String message);
    /**
     * Notify the client of a warning.
     */
    public void notifyWarning(String message);
    /**
     * Notify the client of error.
     */
    public void notifyError(String message);
    /**
     * Notify the client of quotes.
     */
    public void notifyQuotes(Quotes quotes);
    /**
     * Notify the client that a subscription has ended.
     */
    public void notifySubscriptionEnded(String subscriptionId);
}
