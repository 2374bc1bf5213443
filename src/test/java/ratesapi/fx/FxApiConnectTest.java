/*
 * Tests FxApi from getInstance in the mock mode: connecting, disconnecting, heartbeat failure and
 * restarting the client notifier. A StatusListener records the connection statuses it receives.
 * The tests run in name order against the shared Registry, so properties and components set by an
 * earlier test are still in place for later ones.
 */
package ratesapi.fx;

import com.db.tradingplus.common.services.apilogger.DefaultApiLogger;
import com.db.tradingplus.common.system.Registry;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ratesapi.fx.common.services.clientnotifier.ClientNotifierImpl;
import ratesapi.fx.common.services.userauthenticator.HeartbeaterMock;
import ratesapi.fx.common.services.userauthenticator.UserAuthenticatorApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * FxApi in process, in the mock mode. Its properties are only ever added to, so the failed boot
 * (no realm.url yet) runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FxApiConnectTest {
    private final FxApi api = FxApi.getInstance();
    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty
     * listener.
     */
    private final StatusListener listener = new StatusListener();

    private void setSignInProperties() {
        api.setProperty(FxApi.MOCK, "true");
        api.setProperty("server.id", "NODE1");
        api.setProperty("keystore.alias", "test");
        api.setProperty("user.name", "TESTUSER");
    }

    @Test
    public void failedBootLeavesTheApiDisconnectedAndUsable() throws Exception {
        setSignInProperties();
        // Without realm.url the connect fails and returns DISCONNECTED. The checks after it show
        // that no logger notifier was left registered.
        assertEquals(FxApi.DISCONNECTED, api.connect(listener));
        assertDisconnected();
        assertEquals("logger notifiers", 0, loggerNotifiers().size());

        // Adding only realm.url lets a second connect succeed, which shows the failed boot left
        // the API usable.
        api.setProperty("realm.url", "nsp://localhost:9000");
        assertEquals(FxApi.CONNECTED, api.connect(listener));
        assertNotNull(((UserAuthenticatorApi) Registry.getInstance().lookup("UserAuthenticator")).getLoginGmtTime());
        api.disconnect();
        assertDisconnected();
        // Disconnecting must also unregister every logger notifier.
        assertEquals("logger notifiers", 0, loggerNotifiers().size());
    }

    @Test
    public void notifierStoppedMidDeliveryAndStartedAgainEndsTheOldThread() throws Exception {
        // delivering tells the test that the callback is running, release holds the callback until
        // after the restart, and deliverer captures the thread that ran it.
        final CountDownLatch delivering = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final Thread[] deliverer = new Thread[1];
        ClientNotifierImpl notifier = new ClientNotifierImpl();
        notifier.setClient(new StatusListener() {
            public void onSubscriptionEnded(String subscriptionId) {
                deliverer[0] = Thread.currentThread();
                delivering.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // ends the delivery
                }
            }
        });
        notifier.start();
        // Order matters: stop while the old thread is blocked inside the callback, start again,
        // and only then release the old thread.
        notifier.notifySubscriptionEnded("s1");
        delivering.await();
        notifier.stop();
        notifier.start();
        release.countDown();
        deliverer[0].join(30000);
        // Read before the final stop, so that stop cannot be what ends the old thread.
        boolean oldThreadAlive = deliverer[0].isAlive();
        notifier.stop();
        assertFalse("the old notifier thread still runs", oldThreadAlive);
    }

    @Test
    public void failedHeartbeatsReportUnavailableThenDisconnectAndShutTheApiDown() throws Exception {
        setSignInProperties();
        api.setProperty("realm.url", "nsp://localhost:9000");
        ((Configurable) Registry.getInstance().lookup("fxapi/mock/Heartbeater")).configure(heartbeats(10, 2, 4));
        assertEquals(FxApi.CONNECTED, api.connect(listener));

        ((HeartbeaterMock) Registry.getInstance().lookup("Heartbeater")).setFailToSentHeartbeat(true);
        // From here every heartbeat fails, and the test waits up to 30 seconds for two statuses.
        listener.awaitStatuses(2);
        // The expected list assumes connect itself adds no status to this listener.
        assertEquals("[" + FxApi.UNAVAILABLE + ", " + FxApi.DISCONNECTED + "]", listener.statuses.toString());
        assertDisconnected();
    }

    @Test
    public void todayIsTheBusinessDateWithoutAConnection() throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Formatting and parsing back in GMT cuts the current time to midnight of the current GMT
        // day.
        today.setTime(iso.parse(iso.format(today.getTime())));
        Calendar businessDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        businessDate.setTime(iso.parse(api.getToday()));

        // With today a Saturday and a Monday business date, the difference is 2 days of 86,400,000
        // ms, so it is in range.
        long daysAhead = (businessDate.getTimeInMillis() - today.getTimeInMillis()) / (24 * 3600 * 1000L);
        int day = businessDate.get(Calendar.DAY_OF_WEEK);
        assertTrue(api.getToday(), daysAhead >= 0 && daysAhead <= 2);
        assertTrue(api.getToday(), day != Calendar.SATURDAY && day != Calendar.SUNDAY);
    }

    private void assertDisconnected() {
        try {
            // Uses unsubscribe as a probe: a disconnected API throws IllegalStateException with
            // exactly this message.
            api.unsubscribe("s1");
            fail("connected");
        } catch (IllegalStateException e) {
            assertEquals("API is disconnected", e.getMessage());
        }
    }

    private static List loggerNotifiers() throws Exception {
        // Reads the private notifiers list of the registered commonapi/Logger by reflection; if
        // the field is renamed, getDeclaredField throws NoSuchFieldException.
        Field notifiers = DefaultApiLogger.class.getDeclaredField("notifiers");
        notifiers.setAccessible(true);
        return (List) notifiers.get(Registry.getInstance().lookup("commonapi/Logger"));
    }

    private static DefaultConfiguration heartbeats(int delay, int toUnavailable, int toDisconnect) {
        // Builds the Avalon configuration the mock Heartbeater reads, with one child element per
        // setting and the number as its text.
        DefaultConfiguration config = new DefaultConfiguration("component", "test");
        config.addChild(child("heartbeatDelay", delay));
        config.addChild(child("numberOfFailuresToUnavailable", toUnavailable));
        config.addChild(child("numberOfFailuresToDisconnect", toDisconnect));
        return config;
    }

    private static DefaultConfiguration child(String name, int value) {
        DefaultConfiguration child = new DefaultConfiguration(name, "test");
        child.setValue(String.valueOf(value));
        return child;
    }

    /**
     * Records connection statuses in the order they arrive and lets a test wait for them; the
     * other callbacks do nothing.
     */
    private static class StatusListener implements FxApiListener {
        private final List statuses = new ArrayList();

        public synchronized void onConnectionChanged(int status) {
            statuses.add(new Integer(status));
            // Wakes awaitStatuses, which waits on the same monitor.
            notifyAll();
        }

        synchronized void awaitStatuses(int count) throws InterruptedException {
            // Returns after 30 seconds even if too few statuses arrived, so the caller's assertion
            // then fails on the list.
            long deadline = System.currentTimeMillis() + 30000;
            while (statuses.size() < count && System.currentTimeMillis() < deadline) {
                // The one-second wait makes sure the deadline is checked again even when no
                // notification comes.
                wait(1000);
            }
        }

        public void onDebug(String message) {
        }

        public void onInfo(String message) {
        }

        public void onWarning(String message) {
        }

        public void onError(String message) {
        }

        public void onQuotes(Quotes quotes) {
        }

        public void onSubscriptionEnded(String subscriptionId) {
        }
    }
}
