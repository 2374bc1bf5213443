/*
 * Checks that the mock heartbeater reports a status change after failed heartbeats, and another
 * once heartbeats succeed again. The client notifier is given a proxy listener whose every call
 * does nothing, and the heartbeater is configured from Avalon child elements. A connection
 * listener records each status in a shared list and wakes any waiter. The test thread waits on
 * that list for each expected status, and the heartbeater is stopped in a finally block whatever
 * happens.
 */
package ratesapi.fx.common.services.userauthenticator;

import com.db.tradingplus.common.services.userauthenticator.ConnectionListener;
import com.db.tradingplus.common.system.Registry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.junit.Test;

import ratesapi.fx.FxApiListener;
import ratesapi.fx.common.services.clientnotifier.ClientNotifier;

import static org.junit.Assert.assertEquals;

public class HeartbeaterImplTest {
    /**
     * Guarded by its own monitor: the thread that calls the listener adds to it, and the test
     * thread waits on it.
     */
    private final List statuses = new ArrayList();

    @Test
    public void aHeartbeatAfterFailuresReportsTheConnectionRestored() throws Exception {
        ((ClientNotifier) Registry.getInstance().lookup("fxapi/ClientNotifier")).setClient((FxApiListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {FxApiListener.class}, new InvocationHandler() {
                    // Every callback is a no-op returning null, so any call the notifier makes on
                    // its client does nothing.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                }));
        HeartbeaterMock heartbeater = new HeartbeaterMock();
        DefaultConfiguration config = new DefaultConfiguration("component", "test");
        // Two failures trigger the first status change, while 1,000 failures are needed to
        // disconnect, so the failing phase changes status well before any disconnect.
        config.addChild(child("heartbeatDelay", "10"));
        config.addChild(child("numberOfFailuresToUnavailable", "2"));
        config.addChild(child("numberOfFailuresToDisconnect", "1000"));
        heartbeater.configure(config);
        heartbeater.addConnectionListener(new ConnectionListener() {
            public void onConnectionChanged(int status) {
                synchronized (statuses) {
                    statuses.add(new Integer(status));
                    statuses.notifyAll();
                }
            }
        });

        // Heartbeats fail from the start. After the first status arrives they are allowed to
        // succeed, and the test waits for a second one.
        heartbeater.setFailToSentHeartbeat(true);
        heartbeater.start();
        try {
            awaitStatuses(1);
            heartbeater.setFailToSentHeartbeat(false);
            awaitStatuses(2);
        } finally {
            heartbeater.stop();
        }
        // awaitStatuses returns at its deadline even without a new status, so a missing status
        // shows up here as a shorter list rather than a hang.
        assertEquals("[2, 0]", statuses.toString());
    }

    /**
     * Waits in one-second slices so the 30-second deadline is rechecked even if no notify arrives;
     * each wait releases the monitor so the listener can add.
     */
    private void awaitStatuses(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        synchronized (statuses) {
            while (statuses.size() < count && System.currentTimeMillis() < deadline) {
                statuses.wait(1000);
            }
        }
    }

    /**
     * Builds one named child element holding a text value, for adding to the component
     * configuration.
     */
    private static DefaultConfiguration child(String name, String value) {
        DefaultConfiguration child = new DefaultConfiguration(name, "test");
        child.setValue(value);
        return child;
    }
}
