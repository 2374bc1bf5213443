/*
 * Exercises the server mode of FxApi in process: connect() sets the properties and registers one
 * listener whose quote and subscription-ended callbacks fill the shared latest map. Each test
 * subscribes, waits for a Quotes set through firstQuotes, then asserts on quotes, trades or
 * blotter entries. Several tests stop the RateComponentsRepository feed so that only rates they
 * push by hand reach subscribers, and restart it in finally so later tests see a running feed.
 * awaitDelivered sends a marker through the ClientNotifier and waits for it on the same listener,
 * so checks made after a pushed update see its result. allowPartialQuotes flips the partial-quote
 * setting on the running services.
 */
package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateDistributor;
import com.db.abfx.cash.common.service.quote.DefaultRateComponentsRepository;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.system.Registry;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiListener;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;
import ratesapi.fx.TradeQuery;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.domain.SspLeg;
import ratesapi.fx.common.services.clientnotifier.ClientNotifier;
import ratesapi.fx.common.services.properties.FxApiProperties;
import ratesapi.fx.common.services.ratesubscriber.RateSubscriberImpl;

/**
 * The rules under the server mode's standard quotes and trades, through FxApi in process: liquidity
 * caps, the trade guard, the booked legs and the blotter's date filter; and the setup and updates
 * of custom and SSP subscriptions.
 */
public class ServerQuotesTradesTest {
    /** subscription id -> latest Quotes, or null once ended */
    private static final Map latest = new HashMap();
    /**
     * One FxApi instance serves every test in the class; it is connected once in connect() and
     * disconnected once in disconnect().
     */
    private static final FxApi api = FxApi.getInstance();

    @BeforeClass
    public static void connect() {
        // These properties are set before connect; partial quotes start on, and the liquidity test
        // turns them off and restores them.
        api.setProperty(FxApi.MOCK, "false");
        api.setProperty(FxApi.ALLOW_PARTIAL_QUOTES, "true");
        api.setProperty("server.id", "NODE1");
        api.setProperty("realm.url", "nsp://localhost:9000");
        api.setProperty("keystore.alias", "test");
        api.setProperty("user.name", "TESTUSER");
        // Setup fails for the whole class unless connect returns CONNECTED; the listener passed
        // here is the only way quotes and end notices reach the tests.
        assertEquals(FxApi.CONNECTED, api.connect(new FxApiListener() {
            public void onDebug(String message) {}
            public void onInfo(String message) {}
            public void onWarning(String message) {}
            public void onError(String message) {}
            // An ended subscription is stored as a null value under its id, so containsKey turns
            // true and waiters in firstQuotes and awaitDelivered wake up even though there is no
            // Quotes.
            public void onSubscriptionEnded(String subscriptionId) {
                synchronized (latest) {
                    latest.put(subscriptionId, null);
                    latest.notifyAll();
                }
            }
            public void onConnectionChanged(int status) {}
            // Each update overwrites the previous Quotes for its id, so latest keeps only the
            // newest set; notifyAll wakes every waiter because each waits for a different id.
            public void onQuotes(Quotes quotes) {
                synchronized (latest) {
                    latest.put(quotes.getSubscriptionId(), quotes);
                    latest.notifyAll();
                }
            }
        }));
    }

    @AfterClass
    public static void disconnect() {
        api.disconnect();
    }

    /**
     * Waits up to 30 seconds for any entry under subscriptionId and returns it; the value is null
     * both when nothing arrived in time and when the subscription had ended.
     */
    private static Quotes firstQuotes(String subscriptionId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        synchronized (latest) {
            while (!latest.containsKey(subscriptionId) && System.currentTimeMillis() < deadline) {
                // A one-second wait lets the loop re-check the deadline even without a notify;
                // when the id is already present the loop is skipped and the value stored at that
                // moment is returned.
                latest.wait(1000);
            }
            return (Quotes) latest.get(subscriptionId);
        }
    }

    /**
     * Returns once the notifier has delivered everything queued before this call.
     */
    private static void awaitDelivered() throws InterruptedException {
        // System.nanoTime makes each marker id distinct, so a marker from an earlier call cannot
        // end this wait.
        String marker = "delivered-" + System.nanoTime();
        ((ClientNotifier) Registry.getInstance().lookup("ClientNotifier")).notifySubscriptionEnded(marker);
        synchronized (latest) {
            // The marker comes back through onSubscriptionEnded as a null entry, so containsKey is
            // the test; this wait has no timeout.
            while (!latest.containsKey(marker)) {
                latest.wait();
            }
        }
    }

    /**
     * Changes ALLOW_PARTIAL_QUOTES on the registered FxApiProperties service after connect; the
     * Properties passed carries only this one key.
     */
    private static void allowPartialQuotes(boolean allow) {
        Properties properties = new Properties();
        properties.setProperty(FxApi.ALLOW_PARTIAL_QUOTES, String.valueOf(allow));
        ((FxApiProperties) Registry.getInstance().lookup("fxapi/FxApiProperties")).setProperties(properties);
    }

    @Test
    public void amountsOverTheLiquidityAreCutOnlyWithPartialQuotes() throws Exception {
        Quotes outrights = firstQuotes(api.subscribeForward("GBPUSD", ""));
        Quotes swaps = firstQuotes(api.subscribeSwap("USDJPY", ""));
        try {
            // partial quotes on: spot is cut to the spot liquidity, an outright to the forward one
            Quote spot = outrights.getQuote("B", "SPOT", "GBP", 50000000);
            assertTrue(spot.isTradable());
            // 50,000,000 GBP is over the spot liquidity, so with partial quotes on the quote stays
            // tradable with a positive amount below the request.
            assertTrue(spot.getNearAmount() > 0 && spot.getNearAmount() < 50000000);
            Quote small = outrights.getQuote("B", "SPOT", "GBP", 1000000);
            // A buy of 1,000,000 gets a lower near rate than the cut 50,000,000 buy.
            assertTrue(small.getNearRate() < spot.getNearRate());
            Quote outright = outrights.getQuote("S", "1M", "GBP", 8000000);
            assertTrue(outright.isTradable());
            // A 1M sell of 8,000,000 comes back tradable at exactly 5,000,000.
            assertEquals(5000000, outright.getNearAmount(), 0.001);
            // swaps are all or nothing
            assertFalse(swaps.getSwapQuote("B", "1W", "1M", "USD", 50000000, 50000000).isTradable());
            assertTrue(swaps.getSwapQuote("B", "1W", "1M", "USD", 1000000, 1000000).isTradable());

            // The same Quotes object is used before and after the switch, so getQuote must read
            // the partial-quotes setting when it is called, not when the set arrived.
            allowPartialQuotes(false);
            spot = outrights.getQuote("B", "SPOT", "GBP", 50000000);
            // With partial quotes off, an amount over the liquidity gives an untradable quote with
            // near amount 0 instead of a cut one, while 1,000,000 keeps its full amount.
            assertFalse(spot.isTradable());
            assertEquals(0, spot.getNearAmount(), 0);
            assertFalse(outrights.getQuote("S", "1M", "GBP", 8000000).isTradable());
            assertEquals(1000000, outrights.getQuote("B", "SPOT", "GBP", 1000000).getNearAmount(), 0);
        } finally {
            // Restores the setting from connect so later tests run with partial quotes on.
            allowPartialQuotes(true);
        }
    }

    @Test
    public void laterTradesOnTheSameQuotesPassOnlyWhileTheRateHolds() throws Exception {
        Quotes quotes = firstQuotes(api.subscribeSpot("EURUSD", ""));
        DefaultRateComponentsRepository rates =
            (DefaultRateComponentsRepository) Registry.getInstance().lookup("RateComponentsRepository");
        rates.stop(); // the feed stands still
        try {
            // All three quotes are taken while the feed is stopped, so they carry the same rate.
            Quote first = quotes.getQuote("B", "SPOT", "EUR", 1000000);
            Quote second = quotes.getQuote("B", "SPOT", "EUR", 1000000);
            Quote third = quotes.getQuote("B", "SPOT", "EUR", 1000000);
            // The first two trades return status 1 on the unchanged rate; the third, made after
            // the rate moves, must return 2 with the invalidation message.
            assertEquals(1, first.trade("G1").getStatus());
            assertEquals(1, second.trade("G2").getStatus());

            CcyPair pair = CcyPair.createCcyPair("EURUSD");
            BaseSpotRate current = rates.getCurrentRateComponents(pair).getBaseSpotRate(pair);
            BaseSpotRate moved = new BaseSpotRate();
            moved.setCcyPair(pair);
            // The pushed rate has the next uid and a mid 0.001 above the current one, so it
            // differs from the rate the quotes were taken on.
            moved.setUid(current.getUid() + 1);
            moved.setMid(current.getMid() + 0.001);
            moved.setValid(true);
            rates.putBaseSpotRate(moved);
            // third was taken before the move, so trading it after the new rate is put is the case
            // the guard refuses.
            TradeResult refused = third.trade("G3");
            assertEquals(2, refused.getStatus());
            assertTrue(refused.getErrorMessage(), refused.getErrorMessage().contains("invalidated by previous trades"));
        } finally {
            // Restarts the feed even when an assertion failed.
            rates.start();
        }
    }

    @Test
    public void bookedTradesKeepTheirSidesAndAreFetchedByTradeDate() throws Exception {
        Quotes spots = firstQuotes(api.subscribeSpot("EURUSD", ""));
        Quotes swaps = firstQuotes(api.subscribeSwap("USDJPY", ""));
        // Books a 1,000,000 EUR spot sell and a USDJPY 1W/1M swap with a 1,000,000 near and a
        // 2,000,000 far amount.
        TradeResult sold = spots.getQuote("S", "SPOT", "EUR", 1000000).trade("B1");
        TradeResult swapped = swaps.getSwapQuote("B", "1W", "1M", "USD", 1000000, 2000000).trade("B2");

        String today = api.getToday();
        // The query runs from today to today and the results are keyed by trade id, so the test
        // finds its own two trades whatever else the blotter holds.
        TradeResult[] fetched = api.fetchTrades(new TradeQuery(today, today, ""));
        Map byId = new HashMap();
        for (int i = 0; i < fetched.length; i++) {
            byId.put(fetched[i].getTradeId(), fetched[i]);
        }
        TradeResult spot = (TradeResult) byId.get(sold.getTradeId());
        TradeResult swap = (TradeResult) byId.get(swapped.getTradeId());
        assertEquals("S", spot.getBuySell());
        // The cast reaches the booked Trade, whose client amounts are signed: the spot sell shows
        // -1,000,000 EUR on the left and a positive USD amount on the right.
        Trade spotTrade = ((SuccessfulTradeResult) spot).getTrade();
        assertEquals(-1000000, spotTrade.getClientNearLeftAmount(), 0);
        assertTrue(spotTrade.getClientNearRightAmount() > 0);
        // the client buys the far leg and sells the near one
        assertEquals("B", swap.getBuySell());
        Trade swapTrade = ((SuccessfulTradeResult) swap).getTrade();
        // The uneven swap keeps both leg amounts: the near leg is -1,000,000 USD against positive
        // JPY, the far leg +2,000,000 USD against negative JPY.
        assertEquals(-1000000, swapTrade.getClientNearLeftAmount(), 0);
        assertTrue(swapTrade.getClientNearRightAmount() > 0);
        assertEquals(2000000, swapTrade.getClientFarLeftAmount(), 0);
        assertTrue(swapTrade.getClientFarRightAmount() < 0);
        // The near rate on the fetched entry matches the rate the trade returned.
        assertEquals(swapped.getNearRate(), swap.getNearRate(), 0);

        // A range in the past returns an empty array, so today's trades are outside it.
        assertEquals(0, api.fetchTrades(new TradeQuery("2000-01-03", "2000-01-04", "")).length);
    }

    @Test
    public void customSpotSetupWaitsForTheSubscriberLock() throws Exception {
        DefaultRateComponentsRepository rates =
            (DefaultRateComponentsRepository) Registry.getInstance().lookup("RateComponentsRepository");
        final PriceUpdateDistributor distributor =
            (PriceUpdateDistributor) Registry.getInstance().lookup("PriceUpdateDistributor");
        // The RateSubscriber object is used as the monitor the test holds while the update runs.
        Object subscriber = Registry.getInstance().lookup("RateSubscriber");
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        rates.stop(); // only the update below reaches the subscription's helper
        try {
            // over the spot liquidity: the spot part is asked of the intervention desk
            api.subscribeCustom("GBPUSD", "B", "SPOT", "GBP", 15000000, "");
            // The update runs on its own thread so the test thread can hold the subscriber's
            // monitor while the custom subscription's spot part is being set up.
            Thread update = new Thread() {
                public void run() {
                    distributor.spotRateUpdated(CcyPair.createCcyPair("GBPUSD"));
                }
            };
            // The lock is taken before the thread starts, so if setup needs it the update thread
            // blocks and getLockOwnerId reports the test thread.
            synchronized (subscriber) {
                update.start();
                ThreadInfo info;
                // getThreadInfo returns null once the thread is no longer alive, so the loop ends
                // either when the update is blocked on this lock or when it finished without
                // needing it.
                while ((info = threads.getThreadInfo(update.getId())) != null
                        && info.getLockOwnerId() != Thread.currentThread().getId()) {
                    Thread.sleep(10);
                }
                // A null info means the update ran to completion while the test held the lock.
                assertTrue("the spot part was set up without the subscriber's lock", info != null);
            }
            // Joining after the lock is released lets the blocked update finish before the feed
            // restarts.
            update.join();
        } finally {
            rates.start();
        }
    }

    @Test
    public void sspQuotesTurnUntradableOnAnInvalidRateAndBackOnAValidOne() throws Exception {
        DefaultRateComponentsRepository rates =
            (DefaultRateComponentsRepository) Registry.getInstance().lookup("RateComponentsRepository");
        PriceUpdateDistributor distributor =
            (PriceUpdateDistributor) Registry.getInstance().lookup("PriceUpdateDistributor");
        CcyPair pair = CcyPair.createCcyPair("USDJPY");
        rates.stop();
        try {
            // the 15m net spot is over the spot liquidity and comes from the desk; the 1M leg is autopriced
            String id = ((RateSubscriberImpl) Registry.getInstance().lookup("RateSubscriber")).subscribeCustomSsp(
                "USDJPY", "TESTUSER", "B", "USD", 15000000,
                new SspLeg[] {new SspLeg("B", "1M", 1000000, ClientPK.valueOf("TESTUSER", "NODE1"), null)});
            // The 15,000,000 USD spot quote of the SSP subscription is tradable at first.
            assertTrue(firstQuotes(id).getQuote("B", "SPOT", "USD", 15000000).isTradable());
            BaseSpotRate current = rates.getCurrentRateComponents(pair).getBaseSpotRate(pair);
            // The loop runs while holding the intervention desk object's monitor, so any desk code
            // synchronized on it waits until both updates are checked.
            synchronized (Registry.getInstance().lookup("server/InterventionDesk")) { // no new desk quote meanwhile
                // Pass 1 pushes an invalid rate with the current uid plus 1, pass 2 a valid one
                // with uid plus 2; the mid is unchanged, so only validity differs between them.
                for (int i = 1; i <= 2; i++) {
                    BaseSpotRate rate = new BaseSpotRate();
                    rate.setCcyPair(pair);
                    rate.setUid(current.getUid() + i);
                    rate.setMid(current.getMid());
                    rate.setValid(i == 2);
                    rates.putBaseSpotRate(rate);
                    // spotRateUpdated is called directly because the feed is stopped;
                    // awaitDelivered then makes sure the resulting Quotes reached latest before it
                    // is read.
                    distributor.spotRateUpdated(pair);
                    awaitDelivered();
                    Quotes quotes;
                    synchronized (latest) {
                        // Reads the newest Quotes for the subscription under the same lock the
                        // listener writes under.
                        quotes = (Quotes) latest.get(id);
                    }
                    // the invalid rate makes the set untradable, the valid one tradable again
                    assertEquals(i == 2, quotes.getQuote("B", "SPOT", "USD", 15000000).isTradable());
                }
            }
        } finally {
            // Restarts the feed even when an assertion failed.
            rates.start();
        }
    }
}
