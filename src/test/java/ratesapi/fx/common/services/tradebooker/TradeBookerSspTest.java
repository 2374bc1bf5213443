/*
 * Tests how the trade booker handles a request made of several legs, where a leg may carry
 * breakout legs of its own. A class-level setup connects the API in mock mode with fixed
 * properties, and a class-level teardown disconnects it. Each test builds a priced EURUSD ask
 * quote through the quote helper and wraps client amounts in legs that each carry a quote. It then
 * starts the booker from the registry, books the legs under client reference R1, and checks the
 * status with the trade ids or error message returned.
 */
package ratesapi.fx.common.services.tradebooker;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.service.pricefactory.PriceFactory;
import com.db.abfx.cash.common.service.spotpricer.SpotPricer;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.system.Registry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiListener;
import ratesapi.fx.Quotes;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.PriceQuote;
import ratesapi.fx.common.RateSubscription;
import ratesapi.fx.common.domain.SspLeg;

public class TradeBookerSspTest {
    /**
     * Quotes need the signed-in user: connects in mock mode, which signs in as the server mode does.
     */
    @BeforeClass
    public static void connect() {
        FxApi api = FxApi.getInstance();
        api.setProperty(FxApi.MOCK, "true");
        api.setProperty(FxApi.MOCK_MARKET_SPEED, "FAST");
        api.setProperty(FxApi.MOCK_SUBSCRIBE_FAILS_CHANCE_PERCENT, "0");
        // Standard subscriptions get between 1,000 and 100,000 quotes and custom ones between 5
        // and 20.
        api.setProperty(FxApi.MOCK_STANDARD_SUBSCRIBE_MINIMUM_QUOTES, "1000");
        api.setProperty(FxApi.MOCK_STANDARD_SUBSCRIBE_MAXIMUM_QUOTES, "100000");
        api.setProperty(FxApi.MOCK_CUSTOM_SUBSCRIBE_MINIMUM_QUOTES, "5");
        api.setProperty(FxApi.MOCK_CUSTOM_SUBSCRIBE_MAXIMUM_QUOTES, "20");
        // The server id and user name match the ClientPK values the helpers below build: TESTUSER
        // on NODE1.
        api.setProperty("server.id", "NODE1");
        api.setProperty("realm.url", "nsp://localhost:9000");
        api.setProperty("keystore.alias", "test");
        api.setProperty("user.name", "TESTUSER");
        // The listener ignores every callback. Only the status that connect returns matters here,
        // and it must be CONNECTED before any test runs.
        assertEquals(FxApi.CONNECTED, api.connect(new FxApiListener() {
            public void onDebug(String message) {}
            public void onInfo(String message) {}
            public void onWarning(String message) {}
            public void onError(String message) {}
            public void onQuotes(Quotes quotes) {}
            public void onSubscriptionEnded(String subscriptionId) {}
            public void onConnectionChanged(int status) {}
        }));
    }

    @AfterClass
    public static void disconnect() {
        FxApi.getInstance().disconnect();
    }

    /**
     * Builds a laddered spot price for 1,000,000 EUR of EURUSD for TESTUSER on NODE1, validates it
     * and has the spot pricer price it. The quote wraps that price on the ask side, together with
     * a custom spot subscription buying 1,000,000 EUR, under quote id Q1.
     */
    private static PriceQuote quote(boolean tradable) {
        Registry registry = Registry.getInstance();
        PriceFactory factory = (PriceFactory) registry.lookup("PriceFactory");
        Price price = factory.createLadderedSpotPrice(CcyPair.createCcyPair("EURUSD"),
            ClientPK.valueOf("TESTUSER", "NODE1"), Ccy.createCcy("EUR"), 1000000);
        factory.validatePrice(price);
        ((SpotPricer) registry.lookup("SpotPricer")).price(price);
        // Set after the pricer has run, so the chosen flag is the last value written to the ask
        // side.
        price.setTradable(tradable, MarketSide.ASK);
        return new PriceQuote(price, MarketSide.ASK, null, RateSubscription.createCustomSpotRateSubscription(
            "EURUSD", "B", "EUR", "SPOT", 1000000, "TESTUSER"), "Q1");
    }

    /**
     * Builds a buy spot leg for the client on NODE1 with the given amount and breakouts (null for
     * none), and attaches the quote it is to be booked at.
     */
    private static SspLeg leg(String client, double amount, SspLeg[] breakouts, PriceQuote quote) {
        SspLeg leg = new SspLeg("B", "SPOT", amount, ClientPK.valueOf(client, "NODE1"), breakouts);
        leg.setQuote(quote);
        return leg;
    }

    /**
     * Looks the booker up under fxapi/TradeBooker and starts it before each booking; the cast
     * expects TradeBookerImpl to be served under that name.
     */
    private static TradeBookerImpl started() throws Exception {
        TradeBookerImpl booker = (TradeBookerImpl) Registry.getInstance().lookup("fxapi/TradeBooker");
        booker.start();
        return booker;
    }

    /**
     * Two top-level legs of 500,000 each; C4's leg is split into breakouts of 300,000 for C2 and
     * 200,000 for C3. The expected 3 semicolon-separated ids mean the booker books C1's leg and
     * the two breakouts, not C4's leg as a trade of its own.
     */
    @Test
    public void eachLegOrBreakoutIsBookedAsOneTrade() throws Exception {
        PriceQuote quote = quote(true);
        SspLeg[] breakouts = {leg("C2", 300000, null, quote), leg("C3", 200000, null, quote)};
        SspLeg[] legs = {leg("C1", 500000, null, quote), leg("C4", 500000, breakouts, quote)};
        TradeResult result = started().bookSspTrade("R1", "TESTUSER", quote, legs);
        assertEquals(result.toString(), 1, result.getStatus());
        assertEquals(result.getTradeId(), 3, result.getTradeId().split(";").length);
    }

    /**
     * The request quote is tradable but the second leg's quote is not. The whole request comes
     * back with status 2 and an error naming the client reference, so one untradable leg rejects
     * every leg.
     */
    @Test
    public void oneUntradableLegRejectsTheRequest() throws Exception {
        PriceQuote quote = quote(true);
        SspLeg[] legs = {leg("C1", 500000, null, quote), leg("C2", 500000, null, quote(false))};
        TradeResult result = started().bookSspTrade("R1", "TESTUSER", quote, legs);
        assertEquals(2, result.getStatus());
        assertEquals("Quote is not tradable (for client reference R1)", result.getErrorMessage());
    }
}
