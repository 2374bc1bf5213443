/*
 * Tests InterventionRequesterImpl against the registry's intervention desk: setUp configures a
 * fresh requester with rateWaitMillis 300 and starts it, and tearDown stops it. One listener
 * appends delivered prices and ended subscription ids to two lists, each under its own monitor,
 * and tests poll them through size() for up to BOUND_MILLIS. The cases are a credit check over the
 * limit, a request that gets no rate and ends, and a spot stream that stops once accepted as
 * traded.
 */
package ratesapi.fx.common.services.interventionrequester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.db.abfx.cash.common.domain.Price;
import com.db.fxplus.intervention.InterventionDesk;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.system.Registry;

import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.RateListener;
import ratesapi.fx.common.Tenor;

/**
 * Runs against the desk and rates of registry.xml.
 */
public class InterventionRequesterImplTest
{
    /**
     * Upper bound in milliseconds for each polling loop; when it runs out the following assertions
     * fail on an empty list.
     */
    private static final long BOUND_MILLIS = 15000;
    private static final CcyPair EURUSD = CcyPair.createCcyPair("EURUSD");
    private static final Ccy EUR = Ccy.createCcy("EUR");
    private static final ClientPK CLIENT = ClientPK.valueOf("TESTUSER", "NODE1");

    private InterventionRequesterImpl requester;
    /**
     * Written by the listener under the list's own monitor; size() reads under the same monitor.
     */
    private final List prices = new ArrayList();
    private final List ended = new ArrayList();
    private final RateListener listener = new RateListener() {
        public void onRate(Price price, String subscriptionId) {
            synchronized (prices) {
                prices.add(price);
            }
        }

        public void onSubscriptionEnded(String subscriptionId) {
            synchronized (ended) {
                ended.add(subscriptionId);
            }
        }
    };

    @Before
    public void setUp() throws Exception
    {
        // rateWaitMillis 300 is the only setting given to the requester.
        DefaultConfiguration wait = new DefaultConfiguration("rateWaitMillis", "test");
        wait.setValue("300");
        DefaultConfiguration config = new DefaultConfiguration("component", "test");
        config.addChild(wait);
        requester = new InterventionRequesterImpl();
        requester.configure(config);
        requester.start();
    }

    @After
    public void tearDown()
    {
        requester.stop();
    }

    @Test
    public void refusesCreditOverTheLimit() throws Exception
    {
        // A 1,000,000 EUR spot check passes without an exception, while a 1e12 1M outright must
        // raise FxApiException whose text carries the server.creditLimitExceeded key.
        requester.creditCheckSpot(EURUSD, BuySell.BUY, EUR, 1000000, CLIENT);
        try {
            requester.creditCheckOutright(EURUSD, BuySell.SELL, EUR, Tenor.valueOf("1M"), 1e12, CLIENT);
            fail("credit over the limit was accepted");
        } catch (FxApiException e) {
            assertTrue(e.toString(), e.toString().indexOf("[server.creditLimitExceeded]") >= 0);
        }
    }

    @Test
    public void requestWithoutRateEndsAfterItsWait() throws Exception
    {
        // This 9Y outright gets no price: only an end notice for its id arrives, and afterwards
        // the desk is no longer quoting it.
        String id = requester.requestOutrightRates(EURUSD, BuySell.BUY, EUR, Tenor.valueOf("9Y"),
                                                   1000000, CLIENT, listener);
        long end = System.currentTimeMillis() + BOUND_MILLIS;
        // Polls every 50 ms until the end notice arrives or BOUND_MILLIS passes.
        while (size(ended) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(id, ended.get(0));
        assertEquals(0, size(prices));
        assertFalse(getDesk().isQuoting(id));
    }

    @Test
    public void tradeEndsTheStream() throws Exception
    {
        String id = requester.requestSpotRates(EURUSD, BuySell.BUY, EUR, Tenor.SPOT, 1000000,
                                               CLIENT, listener, false);
        long end = System.currentTimeMillis() + BOUND_MILLIS;
        while (size(prices) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The first price must be valid, carry a quote set and have a trader bid below the ask,
        // while the desk is still quoting.
        Price price = (Price) prices.get(0);
        assertTrue(price.isValid());
        assertNotNull(price.getQuoteSet());
        assertTrue(price.getSpotLeg().getTraderSpot(MarketSide.BID) < price.getSpotLeg().getTraderSpot(MarketSide.ASK));
        assertTrue(getDesk().isQuoting(id));

        // acceptTraded stops the desk quoting before it returns, as checked on the next line.
        requester.acceptTraded(id);
        assertFalse(getDesk().isQuoting(id));
        // Nothing more comes on the stream, and it was not ended as unanswered.
        Thread.sleep(200);
        // After a 200 ms settle the count is taken; the 1500 ms sleep spans well over the 300 ms
        // rate wait, so a late price or an end notice would have had time to show.
        int count = size(prices);
        Thread.sleep(1500);
        assertEquals(count, size(prices));
        assertEquals(0, size(ended));
    }

    private static InterventionDesk getDesk()
    {
        return (InterventionDesk) Registry.getInstance().lookup("server/InterventionDesk");
    }

    /**
     * Reads the size under the same monitor the listener adds under.
     */
    private static int size(List list)
    {
        synchronized (list) {
            return list.size();
        }
    }
}
