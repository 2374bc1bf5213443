/*
 * Hands out ids, builds a MockSubscription for each request and keeps it in a map under that id
 * until it is unsubscribed, fails or the subscriber stops. The map is the only shared state, and
 * the object's monitor guards just the map reads and writes. Calls into a Subscription (subscribe,
 * unsubscribe, terminateStream) run outside that lock. start must come first: until then, and
 * after stop, every public method but start throws IllegalStateException through checkStarted.
 */
package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.Product;
import com.db.tradingplus.common.system.Registry;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.activity.Startable;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.Subscription;
import ratesapi.fx.common.SubscriptionRequest;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.common.services.clientnotifier.ClientNotifier;
import ratesapi.fx.common.services.idgenerator.IdGenerator;
import ratesapi.fx.common.services.ratesubscriber.RateSubscriber;

/**
 * The mock mode's RateSubscriber: each subscription is a MockSubscription whose quotes are made
 * in process. Subscriptions are kept by id from subscribe to unsubscribe or stop.
 */
public class MockRateSubscriber implements RateSubscriber, Startable {

    /** Subscription id to Subscription; null while stopped. */
    private Map subscriptionsById;

    public synchronized void start() {
        // Each start begins with an empty map.
        subscriptionsById = new HashMap();
    }

    /**
     * Terminates every stream still running, so the client hears that each subscription ended.
     */
    public void stop() {
        final Subscription[] subscriptions;
        synchronized (this) {
            // Snapshot and clear under the lock, so no subscribe, unsubscribe or refresh can reach
            // the old map while the streams below are ended outside it.
            subscriptions = (Subscription[]) checkStarted().values()
                .toArray(new Subscription[subscriptionsById.size()]);
            subscriptionsById = null;
        }
        for (int i = 0; i < subscriptions.length; ++i) {
            // Streams that already ended are skipped, so none is terminated twice here.
            if (!subscriptions[i].isTerminated()) {
                subscriptions[i].terminateStream();
            }
        }
    }

    public String subscribe(String ccyPair, String clientId, Product product) throws FxApiException {
        // Every kind of request gets its id from nextId before the subscription exists, so the id
        // is known before its stream starts.
        return subscribe(SubscriptionRequest.createStandard(nextId(), ccyPair, clientId, product));
    }

    public String subscribeCustom(String ccyPair, String buySell, String tenor, String currency,
                                  double amount, String clientId) throws FxApiException {
        return subscribe(SubscriptionRequest.createCustom(nextId(), ccyPair, clientId,
            BuySell.valueOf(buySell), Tenor.valueOf(tenor), currency, amount));
    }

    public String subscribeCustomSwap(String ccyPair, String buySell, String nearTenor,
                                      String farTenor, String currency, double nearAmount,
                                      double farAmount, String clientId) throws FxApiException {
        return subscribe(SubscriptionRequest.createCustomSwap(nextId(), ccyPair, clientId,
            BuySell.valueOf(buySell), Tenor.valueOf(nearTenor), Tenor.valueOf(farTenor),
            currency, nearAmount, farAmount));
    }

    /**
     * Unknown or already removed ids are ignored.
     */
    public void unsubscribe(String subscriptionId) {
        final Subscription subscription;
        synchronized (this) {
            // Removing under the lock means only one of two concurrent unsubscribes gets the
            // subscription back and unsubscribes it.
            subscription = (Subscription) checkStarted().remove(subscriptionId);
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Restarts the stream, which sends quotes again from the next update. An ended stream is not
     * restarted. The restart may fail like a subscribe; the subscription then ends.
     */
    public void refreshQuotes(String subscriptionId) {
        final Subscription subscription;
        synchronized (this) {
            // Unlike unsubscribe this only reads the map; the subscription stays kept under the
            // same id across the restart.
            subscription = (Subscription) checkStarted().get(subscriptionId);
        }
        if (subscription == null) {
            throw new IllegalArgumentException("Unknown subscription " + subscriptionId);
        }
        if (subscription.isTerminated()) {
            throw new IllegalArgumentException("Subscription ended " + subscriptionId);
        }
        subscription.unsubscribe();
        try {
            subscription.subscribe();
        } catch (FxApiException e) {
            // The failed subscription is dropped and the client is told it ended; the checked
            // exception is wrapped because this method declares none.
            remove(subscriptionId);
            ((ClientNotifier) Registry.getInstance().lookup("ClientNotifier"))
                .notifySubscriptionEnded(subscriptionId);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Kept before its stream starts; dropped again when it fails.
     */
    private String subscribe(SubscriptionRequest request) throws FxApiException {
        final Subscription subscription = new MockSubscription(request);
        synchronized (this) {
            // checkStarted throws before the stream starts if the subscriber is stopped.
            checkStarted().put(subscription.getId(), subscription);
        }
        try {
            subscription.subscribe();
        } catch (FxApiException e) {
            // Both failure kinds drop the entry and rethrow the same exception, so a failed
            // subscribe leaves no id in the map.
            remove(subscription.getId());
            throw e;
        } catch (RuntimeException e) {
            remove(subscription.getId());
            throw e;
        }
        return subscription.getId();
    }

    private synchronized void remove(String subscriptionId) {
        // The map may already be null when a failure lands after stop has run.
        if (subscriptionsById != null) {
            subscriptionsById.remove(subscriptionId);
        }
    }

    private Map checkStarted() {
        if (subscriptionsById == null) {
            throw new IllegalStateException("Mock rate subscriber is not started");
        }
        return subscriptionsById;
    }

    private String nextId() {
        // The IdGenerator is looked up again on each call.
        return ((IdGenerator) Registry.getInstance().lookup("IdGenerator")).generateId();
    }
}
