/*
 * Books trades against mock quotes built by MockQuotesTest's helper and checks the results. The
 * class setup binds the TradeBooker name to the mock booker before any test runs. The guard test
 * reads the mock generator's current EURUSD mid so that its first quotes match the generator's
 * rate, then moves the mid. The other tests check the sides and amounts recorded on successful
 * results, and the error given for an untradable quote.
 */
package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.Product;
import com.db.tradingplus.common.system.Registry;

import org.junit.BeforeClass;
import org.junit.Test;

import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.SuccessfulTradeResult;
import ratesapi.fx.common.SubscriptionRequest;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.services.baserate.BaseRateGenerator;
import ratesapi.fx.mock.services.baserate.BaseRatesListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Trades on mock quotes, booked by TradeBookerMock as the mock Boot makes it serve TradeBooker.
 * The base rate generator is configured but not started, so its rate stays put. Fewer than
 * fourteen bookings keep the booker's seeded draws at success.
 */
public class MockTradingTest {
    @BeforeClass
    public static void serveTradeBooker() {
        // Rebinds TradeBooker to the mock booker, so trades placed through quotes reach it.
        Registry.getInstance().bind("TradeBooker", "fxapi/mock/TradeBooker");
    }

    @Test
    public void guardLetsTheFirstTradeThroughAndRepricesLaterOnes() {
        // Quotes built at the generator's own mid: both trades at these quotes succeed.
        double mid = currentMid();
        Quotes unchanged = MockQuotesTest.quotes(MockQuotesTest.SPOT_STREAM, mid);
        assertEquals(1, trade(unchanged, "B", 1000000).getStatus());
        assertEquals(1, trade(unchanged, "B", 1000000).getStatus());

        // Quotes 10 pips (0.001) away from the generator's mid: the first trade still goes
        // through, but the second is refused as invalidated by previous trades.
        Quotes moved = MockQuotesTest.quotes(MockQuotesTest.SPOT_STREAM, mid + 0.001);
        assertEquals(1, trade(moved, "S", 1000000).getStatus());
        TradeResult refused = trade(moved, "S", 1000000);
        assertEquals(2, refused.getStatus());
        assertTrue(refused.getErrorMessage(), refused.getErrorMessage().contains("invalidated by previous trades"));
    }

    @Test
    public void bookedLegsCarryTheQuotesSidesAndAmounts() throws Exception {
        Quotes spot = MockQuotesTest.quotes(MockQuotesTest.SPOT_STREAM, 1.1);
        SuccessfulTradeResult result = (SuccessfulTradeResult) trade(spot, "B", 1000000);
        assertEquals("B", result.getBuySell());
        assertEquals(1000000, result.getNearLeftAmount(), 1e-6);
        // Buying 1m EUR spot at the ask of 1.10005 costs 1,100,050 USD.
        assertEquals(1100050, result.getNearRightAmount(), 1e-6);
        assertEquals(1000000, result.getTrade().getClientNearLeftAmount(), 1e-6);

        // selling 1.1m USD buys EUR; new quotes, as the guard would re-price a second trade
        spot = MockQuotesTest.quotes(MockQuotesTest.SPOT_STREAM, 1.1);
        result = (SuccessfulTradeResult) spot.getQuote("S", "SPOT", "USD", 1100000).trade("R2");
        assertEquals("B", result.getBuySell());
        assertEquals(1100000, result.getNearRightAmount(), 1e-6);
        // 1,100,000 USD at the ask of 1.10005 buys 999,954.55 EUR at two decimals.
        assertEquals(999954.55, result.getNearLeftAmount(), 1e-6);

        Quotes swaps = MockQuotesTest.quotes(
            SubscriptionRequest.createStandard("ID5", "EURUSD", "", Product.SWAP), 1.1);
        Quote swap = swaps.getSwapQuote("B", "1W", "1M", "EUR", 1000000, 2000000);
        result = (SuccessfulTradeResult) swap.trade("R3");
        assertEquals("B", result.getBuySell());
        // The trade keeps the client's signed amounts, near sold (-1m) and far bought (+2m), while
        // the result reports both as positive.
        assertEquals(-1000000, result.getTrade().getClientNearLeftAmount(), 1e-6);
        assertEquals(2000000, result.getTrade().getClientFarLeftAmount(), 1e-6);
        assertEquals(1000000, result.getNearLeftAmount(), 1e-6);
        assertEquals(2000000, result.getFarLeftAmount(), 1e-6);
        assertEquals(swap.getNearRate(), result.getNearRate(), 1e-9);
        assertEquals(swap.getFarRate(), result.getFarRate(), 1e-9);
        assertEquals(swap.getSwapPoints(), result.getSwapPoints(), 1e-9);
    }

    @Test
    public void nonTradableQuoteFailsWithTradingDisabled() throws Exception {
        // 6m is more than the 5m the ladders hold, so the quote is untradable and trading it
        // returns a failure result instead of throwing.
        Quote quote = MockQuotesTest.quotes(MockQuotesTest.SPOT_STREAM, 1.1)
            .getQuote("B", "SPOT", "EUR", 6000000);
        TradeResult result = quote.trade("R4");
        assertEquals(2, result.getStatus());
        assertEquals("TRADING DISABLED", result.getErrorCode());
        assertEquals("SPOT Trading is currently not available.", result.getErrorMessage());
    }

    /**
     * Trades spot EUR under reference R1 and turns any exception into an AssertionError, so
     * callers need not declare it.
     */
    private static TradeResult trade(Quotes quotes, String buySell, double amount) {
        try {
            return quotes.getQuote(buySell, "SPOT", "EUR", amount).trade("R1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Expects the generator to deliver its current rate to a listener as soon as it is added; the
     * rate is captured before the listener is removed. The generator is not started, so this mid
     * stays put for the test.
     */
    private static double currentMid() {
        final BaseRate[] latest = new BaseRate[1];
        BaseRatesListener listener = new BaseRatesListener() {
            public void newBaseRate(BaseRate rate) {
                latest[0] = rate;
            }
        };
        BaseRateGenerator generator =
            (BaseRateGenerator) Registry.getInstance().lookup("fxapi/mock/BaseRateGenerator");
        generator.addBaseRatesListener("EURUSD", listener);
        generator.removeBaseRatesListener("EURUSD", listener);
        return latest[0].getMid();
    }
}
