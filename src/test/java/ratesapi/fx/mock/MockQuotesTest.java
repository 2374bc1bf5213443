/*
 * Exercises the mock quote classes directly, without a connection. The quotes helper builds fixed
 * ladders, forward points, display details, a base rate and liquidity, then returns spot, swap or
 * outright quotes according to the request. The tests check ladder pricing, forward and swap
 * rates, client rates, and how custom requests reject any other side, tenor, currency or amount.
 * They also check how a spot quotes generator ends its stream; those tests override its notify
 * methods to count or record calls and feed base rates by hand through newBaseRate.
 */
package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.tradingplus.common.system.Registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;
import ratesapi.fx.common.AbstractQuotes;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.QuotesCommonDetails;
import ratesapi.fx.common.QuotesCommonDetailsBuilder;
import ratesapi.fx.common.SubscriptionRequest;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.domain.ForwardPoints;
import ratesapi.fx.mock.domain.Ladders;
import ratesapi.fx.mock.services.properties.MockProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MockQuotesTest {
    /**
     * A standard spot request, also used by MockTradingTest, for which the helper builds
     * SpotQuotes.
     */
    static final SubscriptionRequest SPOT_STREAM =
        SubscriptionRequest.createStandard("ID1", "EURUSD", "", Product.SPOT);

    /**
     * EURUSD quotes at mid 1.1: ladders of 1m at 0.5 pip then 4m at 1 pip a side, 10m liquidity,
     * 1W points 4.5/5.5 and 1M points 19.5/20.5; of the class the request's generator makes.
     */
    static AbstractQuotes quotes(SubscriptionRequest request, double mid) {
        Ladders ladders = new Ladders();
        ladders.addBidRung(1000000, 0.5);
        ladders.addBidRung(4000000, 1.0);
        ladders.addAskRung(1000000, 0.5);
        ladders.addAskRung(4000000, 1.0);
        ForwardPoints points = new ForwardPoints("EURUSD", true, true);
        points.setBidPoints("1W", 4.5);
        points.setAskPoints("1W", 5.5);
        points.setBidPoints("1M", 19.5);
        points.setAskPoints("1M", 20.5);
        QuotesCommonDetails details = new QuotesCommonDetailsBuilder().setRequest(request).setId("Q1")
            .setSpotPriceDecimals(5).setSpotTickSize(4).setForwardPointsDecimals(2)
            .setForwardPointsTickSize(4).setOutrightPriceDecimals(6)
            .setLeftCurrencyDecimals(2).setRightCurrencyDecimals(2).getDetails();
        MockSubscription subscription = new MockSubscription(request);
        BaseRate rate = new BaseRate("EURUSD", mid, true, true, 0.00001);
        SpotLiquidity liquidity = new SpotLiquidity(10000000, 10000000);
        // Spot is checked first; any other request that is not SWAP, such as OUTRIGHT, gets
        // outright quotes.
        if (request.isSpot()) {
            return new SpotQuotes(details, subscription, rate, liquidity, ladders);
        }
        if (request.getProduct() == Product.SWAP) {
            return new SwapQuotes(details, subscription, rate, liquidity, ladders, points);
        }
        return new OutrightQuotes(details, subscription, rate, liquidity, ladders, points);
    }

    @Test
    public void laddersPriceEachAmountAwayFromTheMid() throws Exception {
        Quotes quotes = quotes(SPOT_STREAM, 1.1);
        // (1m * 0.5 + 2m * 1) / 3m = 0.83 pip, rounded up on the ask
        assertEquals(1.10009, quotes.getQuote("B", "SPOT", "EUR", 3000000).getSpotRate(), 1e-9);
        // Selling 1m stays on the first rung: mid 1.1 less 0.5 pip is 1.09995, exact at five
        // decimals.
        assertEquals(1.09995, quotes.getQuote("S", "SPOT", "EUR", 1000000).getSpotRate(), 1e-9);
        // buying 1.1m USD sells 1m EUR at the bid
        assertEquals(1.09995, quotes.getQuote("B", "SPOT", "USD", 1100000).getSpotRate(), 1e-9);
        // The two rungs hold 1m + 4m = 5m a side, so 5,000,000 is tradable and one unit more is
        // not. The 10m liquidity is not the limit here.
        assertTrue(quotes.getQuote("B", "SPOT", "EUR", 5000000).isTradable());
        assertFalse(quotes.getQuote("B", "SPOT", "EUR", 5000001).isTradable());
        // Asking for both sides (BS) gives the same 5m, since bid and ask ladders match.
        assertEquals(5000000, quotes.getMaxTradable("BS", "SPOT", "EUR"), 1e-6);
    }

    @Test
    public void outrightsAndSwapsAddTheTenorsPoints() throws Exception {
        // The SWAP request makes the helper build SwapQuotes, which can still give a single-tenor
        // 1M quote.
        Quotes quotes = quotes(SubscriptionRequest.createStandard("ID2", "EURUSD", "", Product.SWAP), 1.1);
        Quote outright = quotes.getQuote("B", "1M", "EUR", 1000000);
        assertEquals(20.5, outright.getNearForwardPoints(), 1e-9);
        // Buying takes the spot ask 1.10005 (mid plus 0.5 pip) plus the 1M ask points 20.5, which
        // is 0.00205 at a tick size of four places.
        assertEquals(1.10005 + 0.00205, outright.getNearRate(), 1e-9);

        // a swap's side is its far leg's: buying EUR far at the ask, selling near at the bid
        Quote swap = quotes.getSwapQuote("B", "1W", "1M", "EUR", 1000000, 2000000);
        // The near 1W leg takes bid points 4.5 and the far 1M leg takes ask points 20.5, so the
        // swap points are 20.5 - 4.5 = 16.0.
        assertEquals(4.5, swap.getNearForwardPoints(), 1e-9);
        assertEquals(20.5, swap.getFarForwardPoints(), 1e-9);
        assertEquals(16.0, swap.getSwapPoints(), 1e-9);
        assertEquals(1.10005 + 0.00205, swap.getFarRate(), 1e-9);
        // The far amount is the sixth argument, 2,000,000, which is separate from the near
        // 1,000,000.
        assertEquals(2000000, swap.getFarAmount(), 1e-6);
        // the quote's memento keeps the far leg's own points
        assertTrue(swap.getId(), swap.getId().endsWith("^20.50^16.00"));
    }

    @Test
    public void clientQuotesTakeTheClientsRate() throws Exception {
        // A client quote takes the rate it is given, 1.2, as its near rate instead of pricing from
        // the ladder.
        Quote spot = quotes(SPOT_STREAM, 1.1).getClientQuote("B", "SPOT", "EUR", 1000000, 1.2);
        assertEquals(1.2, spot.getNearRate(), 1e-9);
        Quote outright = quotes(SubscriptionRequest.createStandard("ID5", "EURUSD", "", Product.OUTRIGHT), 1.1)
            .getClientQuote("B", "1M", "EUR", 1000000, 1.2);
        assertEquals(1.2, outright.getNearRate(), 1e-9);
        // For an outright the client rate is the all-in rate, so the spot is backed out by
        // subtracting the 1M ask points: 1.2 - 0.00205.
        assertEquals(1.2 - 0.00205, outright.getSpotRate(), 1e-9);
        assertEquals(20.5, outright.getNearForwardPoints(), 1e-9);
    }

    @Test
    public void customQuotesTakeOnlyTheirSideTenorCurrencyAndAmount() throws Exception {
        // A custom request to buy 1,000,000 EUR spot: only that exact combination quotes. Each
        // assertRejected call checks the key carried in the FxApiException text.
        Quotes quotes = quotes(SubscriptionRequest.createCustom("ID3", "EURUSD", "",
            BuySell.BUY, Tenor.SPOT, "EUR", 1000000), 1.1);
        assertEquals("B", quotes.getQuote("B", "SPOT", "EUR", 1000000).getBuySell());
        assertRejected(quotes, "S", "SPOT", "EUR", 1000000, "fxapi.buySellNotValid");
        assertRejected(quotes, "B", "1M", "EUR", 1000000, "server.nearTenorNotValid");
        // An unknown tenor fails with the same key as a known but wrong one.
        assertRejected(quotes, "B", "XX", "EUR", 1000000, "server.nearTenorNotValid");
        // A request in USD is rejected under the amount key, not a currency key.
        assertRejected(quotes, "B", "SPOT", "USD", 1000000, "fxapi.cannotQuoteForAmount");
        assertRejected(quotes, "B", "SPOT", "EUR", 2000000, "fxapi.cannotQuoteForAmount");
        // A standard spot stream also rejects a forward tenor and a negative amount.
        assertRejected(quotes(SPOT_STREAM, 1.1), "B", "1M", "EUR", 1000000, "server.nearTenorNotValid");
        assertRejected(quotes(SPOT_STREAM, 1.1), "B", "SPOT", "EUR", -1, "fxapi.cannotQuoteForAmount");
        try {
            // A currency outside the pair throws IllegalArgumentException rather than
            // FxApiException.
            quotes.getCurrencyDecimals("GBP");
            fail("GBP is not in EURUSD");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void customStreamEndsAfterItsConfiguredCount() {
        // Sets the minimum and maximum custom stream length to 3 through the registry's mock
        // properties, so this stream should end after exactly three quotes.
        Properties properties = new Properties();
        properties.setProperty("fxapi.mock.custom.subscribe.minimum.quotes", "3");
        properties.setProperty("fxapi.mock.custom.subscribe.maximum.quotes", "3");
        ((MockProperties) Registry.getInstance().lookup("fxapi/mock/MockProperties")).setProperties(properties);
        // counts[0] counts quotes handed over and counts[1] counts end notices; an array lets the
        // anonymous subclass change them.
        final int[] counts = new int[2];
        SpotQuotesGenerator generator = new SpotQuotesGenerator(new MockSubscription(
            SubscriptionRequest.createCustom("ID4", "EURUSD", "", BuySell.BUY, Tenor.SPOT, "EUR", 1000000))) {
            protected void notifyQuotes(Quotes quotes) {
                counts[0]++;
            }

            protected void notifyTerminated() {
                counts[1]++;
            }
        };
        generator.start();
        // start alone hands over no quote; quotes come only from newBaseRate.
        assertEquals("no quotes while start runs", 0, counts[0]);
        // Five rates for a stream of three: the third quote ends the stream with one notice, and
        // the last two rates produce nothing.
        for (int i = 0; i < 5; i++) {
            generator.newBaseRate(new BaseRate("EURUSD", 1.1, true, true, 0.00001));
        }
        assertEquals(3, counts[0]);
        assertEquals(1, counts[1]);
        // Terminating a stream that has already ended must not notify a second time.
        generator.terminate();
        assertEquals("ended once", 1, counts[1]);
    }

    /**
     * The stream is ended from another thread while a quote is being handed over: the end notice
     * comes after that quote, never before it.
     */
    @Test
    public void streamEndedFromAnotherThreadHearsNoQuoteAfterItsEnd() throws Exception {
        // Synchronized because the generator's thread and the ender thread both add to it.
        final List events = Collections.synchronizedList(new ArrayList());
        final Thread[] ender = new Thread[1];
        final SpotQuotesGenerator generator = new SpotQuotesGenerator(new MockSubscription(SPOT_STREAM)) {
            protected void notifyQuotes(Quotes quotes) {
                // Starts the ender from inside the hand-over, so terminate runs while this quote
                // is still being delivered.
                ender[0].start();
                // waits until the ender has ended the stream or waits for this update to finish
                while (ender[0].isAlive() && ender[0].getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
                events.add("quotes");
            }

            protected void notifyTerminated() {
                events.add("ended");
            }
        };
        // Created before start so notifyQuotes can reach it. A thread can be started only once, so
        // the test relies on the single newBaseRate below causing one hand-over.
        ender[0] = new Thread() {
            public void run() {
                generator.terminate();
            }
        };
        generator.start();
        generator.newBaseRate(new BaseRate("EURUSD", 1.1, true, true, 0.00001));
        // Joins so that the end notice is recorded before the order of events is checked.
        ender[0].join();
        assertEquals(Arrays.asList(new String[] {"quotes", "ended"}), events);
    }

    /**
     * Expects getQuote to throw FxApiException whose text holds the key in square brackets; a
     * returned quote fails the test and names the request.
     */
    private static void assertRejected(Quotes quotes, String buySell, String tenor, String ccy,
                                       double amount, String key) {
        try {
            quotes.getQuote(buySell, tenor, ccy, amount);
            fail("quoted " + buySell + " " + tenor + " " + ccy + " " + amount);
        } catch (FxApiException e) {
            assertTrue(e.toString(), e.toString().contains("[" + key + "]"));
        }
    }
}
