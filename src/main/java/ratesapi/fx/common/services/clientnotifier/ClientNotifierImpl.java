package ratesapi.fx.common.services.clientnotifier;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.avalon.framework.activity.Startable;

import ratesapi.fx.FxApiListener;
import ratesapi.fx.Quotes;

/**
 * This clientNotifier queues the notifications per subscription and replaces
 * a pending notification when a new one comes for the same subscription.
 */
public class ClientNotifierImpl implements ClientNotifier, Runnable,
        Startable {
    private Log log = LogFactory.getLog(ClientNotifier.class);
    /**
     * One thread group, shared by every instance, holds all notifier threads.
     */
    private static final ThreadGroup CLIENT_NOTIFICATION_GROUP = new ThreadGroup("Client Notifiers");
    /**
     * The threshold time after which a client notification is deemed to be taking longer than expected.
     */
    private static final long WARNING_CALL_TIME = 100L;
    private FxApiListener client;
    private Thread notifierThread;
    /**
     * Static, so thread names are numbered across all instances in the JVM, not per instance.
     */
    private static int nextNotificationThreadId = 0;
    /** 1 entry in the queue for each subscription. */
    private Map queue = new LinkedHashMap();
    /**
     * getMethodName is used only to name the call in the slow-call warning.
     */
    private static interface Notification {
        public void notifyClient(FxApiListener client);
        public String getMethodName();
    }
    private static class QuotesNotification implements Notification {
        private final Quotes quotes;
        QuotesNotification(Quotes quotes) {
            this.quotes = quotes;
        }
        public void notifyClient(FxApiListener client) {
            client.onQuotes(quotes);
        }
        public String getMethodName() {
            return "onQuotes";
        }
        public String toString() {
            return "Quotes[" + quotes.getId() + "]";
        }
    }
    private static class SubscriptionEndedNotification implements Notification {
        private final String subscriptionId;
        SubscriptionEndedNotification(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }
        public void notifyClient(FxApiListener client) {
            client.onSubscriptionEnded(subscriptionId);
        }
        public String getMethodName() {
            return "onSubscriptionEnded";
        }
        public String toString() {
            return "SubscriptionEnded[" + subscriptionId + "]";
        }
    }
    /**
     * Set the client to notify
     */
    public void setClient(FxApiListener client) {
        this.client = client;
    }
    /**
     * Start the notification thread.
     *
     * @see org.apache.avalon.framework.activity.Startable#start()
     */
    public synchronized void start() {
        // Only one thread per instance at a time; stop() clears the field, so start() can be
        // called again after a stop.
        if (notifierThread != null) {
            throw new IllegalStateException(
                    "Client notification thread already running");
        }
        String threadName;
        // The counter is shared by every instance, so it is taken under the class lock.
        synchronized (ClientNotifierImpl.class) {
            threadName = "ClientNotificationThread-"
                    + nextNotificationThreadId++;
        }
        notifierThread = new Thread(CLIENT_NOTIFICATION_GROUP, this,
                threadName);
        notifierThread.start();
    }
    /**
     * Stop the notification thread
     *
     * @see org.apache.avalon.framework.activity.Startable#stop()
     */
    public synchronized void stop() {
        if (notifierThread == null) {
            return;
        }
        try {
            // Blocks until run() has taken every pending notification; the last one may still be
            // in delivery when stop returns. If interrupted, the thread exits and anything still
            // queued is never delivered.
            while (!queue.isEmpty()) {
                wait();
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt for the caller.
            Thread.currentThread().interrupt();
        }
        notifierThread = null;
        // Wakes run() so it sees it is no longer the notifier thread and returns.
        notifyAll();
    }
    /**
     * Inform the client that the connection status has changed
     */
    public void notifyConnectionStatus(int status) {
        // Status and log messages go straight to the client on the caller's thread, not through
        // the queue. They can therefore arrive before quotes queued earlier.
        client.onConnectionChanged(status);
    }
    /**
     * Send debug information to the client.
     */
    public void notifyDebug(String msg) {
        client.onDebug(msg);
    }
    /**
     * Send information to the client.
     */
    public void notifyInfo(String msg) {
        client.onInfo(msg);
    }
    /**
     * Send a warning to the client
     */
    public void notifyWarning(String msg) {
        client.onWarning(msg);
    }
    /**
     * Send an error to the client
     */
    public void notifyError(String msg) {
        client.onError(msg);
    }
    /**
     * Queue the quotes for delivery to the client.
     */
    public synchronized void notifyQuotes(Quotes quotes) {
        // Keyed by subscription id. A newer quote replaces a pending one for the same
        // subscription. The LinkedHashMap keeps the entry's original place in the delivery order.
        enqueue(quotes.getSubscriptionId(), new QuotesNotification(quotes));
    }
    /**
     * Queue the end of a subscription for delivery to the client.
     */
    public synchronized void notifySubscriptionEnded(String subscriptionId) {
        // Shares the key space with quotes. When quotes.getSubscriptionId() equals this id, each
        // replaces whichever of the two is still pending.
        enqueue(subscriptionId, new SubscriptionEndedNotification(subscriptionId));
    }
    private synchronized void enqueue(Object key, Notification notification) {
        queue.put(key, notification);
        notifyAll();
    }
    /**
     * Runnable interface implementation
     */
    public void run() {
        Notification notification;
        while (true) {
            try {
                synchronized (this) {
                    // A thread that stop() has let go, even one start() has since replaced, ends.
                    while ((notifierThread == Thread.currentThread()) && (queue.isEmpty())) {
                        wait();
                    }
                    if (notifierThread != Thread.currentThread()) {
                        return;
                    }
                    // Takes the oldest key first, in insertion order.
                    Iterator itor = queue.values().iterator();
                    notification = (Notification) itor.next();
                    itor.remove();
                    // Wakes stop(), which waits for the queue to drain.
                    notifyAll();
                }
                long startTime = System.currentTimeMillis();
                // Called outside the lock, so slow client code does not block producers calling
                // enqueue.
                notification.notifyClient(client);
                long totalTime = System.currentTimeMillis() - startTime;
                // For example, a 150 ms callback is logged as a warning; one of exactly 100 ms is
                // not.
                if (totalTime > WARNING_CALL_TIME) {
                    log.warn("Call to " + notification.getMethodName() + " > " + WARNING_CALL_TIME + "ms");
                }
            } catch (InterruptedException ie) {
                // On the next pass the null thread makes run() return.
                notifierThread = null;
            } catch (Throwable t) {
                // A failing callback is logged, and the loop goes on with the next notification.
                log.error("Error calling client code: ", t);
            }
        }
    }
}
