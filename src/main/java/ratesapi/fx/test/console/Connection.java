/*
 * Wraps one FxApi session for the console: it connects and disconnects the API, keeps the list of
 * Subscriber objects created on it, and routes quotes and subscription-end events from the API
 * listener back to the subscriber holding that subscription id. A quotes monitor and a trader
 * queue processor are started by connect and stopped by disconnect, and trades requested in
 * between are queued to that processor. The subscriber list and the status are shared between
 * console commands and API callbacks. Adding, removing, finding and resubscribing subscribers take
 * the Connection's lock, as do connect and the status callback.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiException;
import ratesapi.fx.FxApiListener;
import ratesapi.fx.Quotes;
import ratesapi.fx.test.SimpleTestStats;
import ratesapi.fx.test.TestStats;

class Connection {
    private final String name; 
    private final Log log = LogFactory.getLog(getClass());
    /**
     * One API instance per Connection; Environment.configure pushes its properties into it through
     * setProperty.
     */
    private final FxApi fxApi = new FxApi();
    private final FxApiListener listener = new FxApiListenerImpl();
    private final TestStats stats;
    /**
     * Raw list of Subscriber objects in creation order; only removeSubscriber drops entries, so
     * disconnect and resubscribeAll work on the same set.
     */
    private final Collection subscribers = new ArrayList();
    // connection status: 0 = connected, 1 = disconnected, 2 = unavailable
    private int connectionStatus = FxApi.DISCONNECTED;
    /**
     * Each quote delivery is reported to it with the subscriber's console id rather than the API
     * subscription id.
     */
    private OnQuotesMonitor onQuotesMonitor = new OnQuotesMonitor();
    private ThreadedQueueProcessor traderProcessor;

    Connection(String name) {
        this.name = name;
        this.stats = new SimpleTestStats(name);
        // The processor is named after the connection, for example "UAT-Trader" for a connection
        // named UAT.
        this.traderProcessor =
                new ThreadedQueueProcessor(name + "-Trader", new LinkedHashSet(), 30);
    }

    TestStats getStats() {
        return stats;
    }

    OnQuotesMonitor getOnQuotesMonitor() {
        return onQuotesMonitor;
    }

    void requestTrade(Trader trader) {
        // Only enqueues the trader; nothing here waits for it to run.
        traderProcessor.enqueue(trader);
    }

    void setProperty(String key, String value) {
        fxApi.setProperty(key, value);
    }

    synchronized void connect() throws ConsoleException {
        // The monitor and trader processor start before the API connect call, so they are already
        // running if that call fails and stay running until disconnect.
        onQuotesMonitor.start();
        traderProcessor.start();

        // A nonzero status or any exception is logged and thrown on to the caller as a
        // ConsoleException. If connect throws, connectionStatus keeps its previous value.
        try {
            System.out.println("connecting to " + name + " ...");
            log.info("connecting to " + name + " ...");
            connectionStatus = fxApi.connect(listener);
            if (connectionStatus != FxApi.CONNECTED) {
                throw new ConsoleException("Failed to connect");
            }
        } catch (Exception e) {
            log.error("connect failed", e);
            // The instanceof check keeps the "Failed to connect" exception thrown just above from
            // being wrapped a second time.
            throw e instanceof ConsoleException ? (ConsoleException) e : new ConsoleException(e);
        }
        System.out.println("connected to " + name);
        log.info("connected to " + name);
    }

    /**
     * Subscribers are unsubscribed while the API session is still open. They stay in the list, so
     * resubscribeAll can restore them later. The API is disconnected outside the lock: it waits for
     * the notifier to deliver what is queued, and delivering quotes takes this lock.
     */
    void disconnect() {
        synchronized (this) {
            onQuotesMonitor.stop();
            traderProcessor.stop();

            for (Iterator i = subscribers.iterator(); i.hasNext();) {
                Subscriber subscriber = (Subscriber) i.next();
                subscriber.unsubscribe();
            }
        }

        System.out.println("disconnecting from " + name + " ...");
        fxApi.disconnect();
        // Reset after the API call returns, so isConnected is false from here on unless a later
        // onConnectionChanged callback stores another status.
        connectionStatus = FxApi.DISCONNECTED;
        System.out.println("disconnected");
    }

    boolean isConnected() {
        // True for both CONNECTED and UNAVAILABLE; only DISCONNECTED counts as not connected.
        return connectionStatus != FxApi.DISCONNECTED;
    }

    /**
     * Adds the subscriber without subscribing it and without checking for a duplicate id;
     * getSubscriber would then return the first one added.
     */
    synchronized Subscriber createSubscriber(String id, SubscriberStrategy strategy) {
        Subscriber subscriber = new Subscriber(this, id, strategy);
        subscribers.add(subscriber);
        return subscriber;
    }

    synchronized void removeSubscriber(String id) throws ConsoleException {
        // An unknown id throws here, before anything is unsubscribed or removed.
        Subscriber subscriber = getSubscriber(id);
        subscriber.unsubscribe();
        subscribers.remove(subscriber);
    }

    synchronized Subscriber getSubscriber(String id) throws ConsoleException {
        for (Iterator i = subscribers.iterator(); i.hasNext();) {
            Subscriber subscriber = (Subscriber) i.next();
            // Console ids match without regard to case, so "s1" finds a subscriber created as
            // "S1".
            if (subscriber.getId().equalsIgnoreCase(id)) {
                return subscriber;
            }
        }
        throw new ConsoleException("Unknown subscription: " + id);
    }
    
    synchronized Subscriber[] getSubscribers(String idPattern) throws ConsoleException {
    		Collection matching = new ArrayList();
    		for (Iterator i = subscribers.iterator(); i.hasNext();) {
            Subscriber subscriber = (Subscriber) i.next();
            // String.matches needs the whole id to match the regular expression: "s.*" selects
            // "s1" and "s22", while "s" alone selects only an id equal to "s".
            if (subscriber.getId().matches(idPattern)) {
                matching.add(subscriber);
            }
        }
    		// An empty result is reported as an error rather than as an empty array.
    		if (matching.isEmpty()) {
    		    throw new ConsoleException("No subscriptions match: " + idPattern);
    		}
    		return (Subscriber[]) matching.toArray(new Subscriber[matching.size()]);
    }
    
    synchronized Subscriber getSubscriberBySubscriptionId(String subscriptionId) throws ConsoleException {
        for (Iterator i = subscribers.iterator(); i.hasNext();) {
            Subscriber subscriber = (Subscriber) i.next();
            // Comparing from the argument's side means a subscriber whose getSubscriptionId
            // returns null is just skipped; the match is case-sensitive.
            if (subscriptionId.equals(subscriber.getSubscriptionId())) {
                return subscriber;
            }
        }
        throw new ConsoleException("Unknown subscription: " + subscriptionId);
    }

    /**
     * Not synchronized, so the strategy's API subscribe call runs without the Connection's lock;
     * an FxApiException from it comes back as ConsoleException.
     */
    String subscribe(SubscriberStrategy strategy) throws ConsoleException {
        try {
            return strategy.subscribe(fxApi);
        } catch (FxApiException e) {
            throw new ConsoleException(e);
        }
    }
    
    void unsubscribe(String subscriptionId) {
        fxApi.unsubscribe(subscriptionId);
    }

    /**
     * Only subscribers that report they are not subscribed are retried; a failure is logged and
     * the loop goes on to the rest.
     */
    synchronized void resubscribeAll() {
        for (Iterator i = subscribers.iterator(); i.hasNext();) {
            Subscriber subscriber = (Subscriber) i.next();
            if (!subscriber.isSubscribed()) {
                try {
                    subscriber.subscribe();
                } catch (ConsoleException e) {
                    log.error("Failed to resubscribe");
                    e.printStackTrace();
                }
            }
        }
    }

    public String toString() {
        String status = "unknown connection status"; 

        // A status outside the three known values, which onConnectionChanged also stores, leaves
        // the text "unknown connection status".
        switch (connectionStatus) {
        case FxApi.UNAVAILABLE:
            status = "unavailable";
            break;
        case FxApi.DISCONNECTED:
            status = "disconnected";
            break;
        case FxApi.CONNECTED:
            status = "connected";
            break;
        }

        String eol = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer()
            .append(name).append(" ").append(status).append(" ").append(stats.format());
        
        // Each subscriber's own toString goes on a separate line after the status line.
        for (Iterator i = subscribers.iterator(); i.hasNext();) {
        	buf.append(eol).append(i.next());
        }

        return buf.toString();
    }

    /**
     * Callbacks from the API; the four message callbacks ignore their text.
     */
    private class FxApiListenerImpl implements FxApiListener {
        public void onDebug(String message) {
        }

        public void onInfo(String message) {
        }

        public void onWarning(String message) {
        }

        public void onError(String message) {
        }

        public void onQuotes(Quotes quotes) {
            try {
                // Quotes whose subscription id no subscriber holds are logged and dropped.
                Subscriber subscriber = getSubscriberBySubscriptionId(quotes.getSubscriptionId());
                subscriber.onQuotes(quotes);
                // The subscriber handles the quotes before the monitor is told of them.
                onQuotesMonitor.onQuotes(subscriber.getId(), quotes);
            } catch (ConsoleException e) {
                log.error("Unknown subscription id: " + quotes.getSubscriptionId());
            }
        }

        public void onSubscriptionEnded(String subscriptionId) {
            try {
                Subscriber subscriber = getSubscriberBySubscriptionId(subscriptionId);
                subscriber.onSubscriptionEnded();
            } catch (ConsoleException e) {
                log.error("Unknown subscriptin id: " + subscriptionId);
            }
        }

        public void onConnectionChanged(int status) {
            if (status == FxApi.CONNECTED) {
                log.info("Connected");
            } else if (status == FxApi.DISCONNECTED) {
                log.info("Disconnected");
            } else if (status == FxApi.UNAVAILABLE) {
                log.info("Unavailable");
            } else {
                log.error("Connection: UNKNOWN - " + status);
            }

            synchronized (Connection.this) {
                // Stored even when the value is unknown; the lock pairs with the synchronized
                // methods that read or write Connection state.
                connectionStatus = status;
            }
        }
    }
}
