/*
 * Produces a mock stream of spot quotes for one subscription. The constructor gathers the pair's
 * static data, the quote-count bounds and the shared services from the registry. start() registers
 * for base rates and for spot price updates, and each callback of either kind goes through one
 * locked generateRate(). That method builds a quote from the latest base rate, current liquidity
 * and the ladders, then hands it to the client notifier. After a random number of quotes between
 * the configured minimum and maximum, or on an explicit terminate(), the generator removes both
 * listeners and sends a single end notification.
 */
package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.abfx.cash.common.service.liquidity.SpotLiquidityCalculator;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateDistributor;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateListener;
import com.db.fxplus.entity.manager.StaticDataRepository;
import com.db.fxplus.pricing.quote.CcyPairData;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;

import java.text.DecimalFormat;
import java.util.Random;

import ratesapi.fx.Quotes;
import ratesapi.fx.common.CurrencyPairCalculator;
import ratesapi.fx.common.QuotesCommonDetails;
import ratesapi.fx.common.QuotesCommonDetailsBuilder;
import ratesapi.fx.common.SubscriptionRequest;
import ratesapi.fx.common.services.clientnotifier.ClientNotifier;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.domain.Ladders;
import ratesapi.fx.mock.services.baserate.BaseRateGenerator;
import ratesapi.fx.mock.services.baserate.BaseRatesListener;
import ratesapi.fx.mock.services.ladder.LaddersRepository;
import ratesapi.fx.mock.services.properties.MockProperties;

class SpotQuotesGenerator implements QuotesGenerator, BaseRatesListener, PriceUpdateListener {

    /**
     * Shared by every generator and used only under the class lock in the constructor. The literal
     * S plus four digits gives prefixes such as S0000 and S0001, in creation order.
     */
    private static final DecimalFormat QUOTES_PREFIX_FORMAT = new DecimalFormat("S0000");
    /** One per generator, used under its lock: a DecimalFormat is not safe across threads. */
    private final DecimalFormat quotesSuffixFormat = new DecimalFormat("0000000000");
    /**
     * Counts generators across the process so that each gets a distinct prefix; it is guarded by
     * the class lock.
     */
    private static int nextQuotesPrefix = 0;
    /**
     * One fixed-seed source, shared by all generators, decides when streams end, so the same order
     * of updates gives the same sequence of end decisions.
     */
    private static final Random random = new Random(0);

    private final MockSubscription subscription;
    private final int minimumQuotes;
    private final int maximumQuotes;
    private final BaseRateGenerator baseRateGenerator;
    private final PriceUpdateDistributor priceUpdateDistributor;
    private final SpotLiquidityCalculator spotLiquidityCalculator;
    private final CcyPairData currencyPair;
    private final CurrencyPairCalculator calculator;
    private final String quotesIdPrefix;
    private final CcyPair ccyPair;
    private final ClientPK clientPK;
    
    private int nextQuotesSuffix = 0;
    /**
     * Counts the quotes already sent; generateRate compares it against the bounds to decide when
     * to end.
     */
    private int quotesGenerated = 0;
    private boolean terminated = false;
    /** False while start() runs; see start(). */
    private volatile boolean started = false;
    private Ladders ladders;
    /**
     * Latest rate from the base rate generator. It is null until the first callback, and no quote
     * is built while it is null.
     */
    private BaseRate baseRate;

    public SpotQuotesGenerator(MockSubscription subscription) {
        this.subscription = subscription;

        final Registry registry = Registry.getInstance();
        final StaticDataRepository staticDataRepository =
            (StaticDataRepository) registry.lookup("fxapi/StaticData");
        currencyPair =
            staticDataRepository.getCcyPairData(subscription.getCurrencyPair());
        calculator = new CurrencyPairCalculator(currencyPair);
        // Prefix assignment locks on the class because the counter and its format are static and
        // constructors may run on several threads.
        synchronized (SpotQuotesGenerator.class) {
            quotesIdPrefix = QUOTES_PREFIX_FORMAT.format(nextQuotesPrefix++);
        }

        final MockProperties properties =
            (MockProperties) registry.lookup("fxapi/mock/MockProperties");
        // The request's isRfds flag chooses the long-lived or short-lived bounds on how many
        // quotes the stream sends before it ends itself.
        if (subscription.getRequest().isRfds()) {
            minimumQuotes = properties.getLongLivedSubscribeMinimumQuotes();
            maximumQuotes = properties.getLongLivedSubscribeMaximumQuotes();
        } else {
            minimumQuotes = properties.getShortLivedSubscribeMinimumQuotes();
            maximumQuotes = properties.getShortLivedSubscribeMaximumQuotes();
        }

        baseRateGenerator = (BaseRateGenerator) registry.lookup(
            "fxapi/mock/BaseRateGenerator");
        priceUpdateDistributor = (PriceUpdateDistributor) registry.lookup(
            "PriceUpdateDistributor");
        spotLiquidityCalculator =
            (SpotLiquidityCalculator) registry.lookup("SpotLiquidityCalculator");
        final LaddersRepository laddersRepository =
            (LaddersRepository) registry.lookup("fxapi/mock/LaddersRepository");
        ladders = laddersRepository.lookup("", subscription.getCurrencyPair());
        ccyPair = CcyPair.createCcyPair(subscription.getCurrencyPair());
        final UserAuthenticator userAuthenticator = (UserAuthenticator) registry.lookup(
            "UserAuthenticator");
        // This client key is used both when registering for price updates and when fetching
        // liquidity for each quote.
        clientPK = userAuthenticator.getClientPK();
    }

    /**
     * The base rate generator calls back at once with its latest rate. It is kept but not quoted,
     * since the client cannot know the subscription id before subscribe returns; the first quote
     * goes with the next update.
     */
    public void start() {
        baseRateGenerator.addBaseRatesListener(subscription.getCurrencyPair(), this);
        priceUpdateDistributor.addPriceUpdateListener(
            clientPK, ccyPair, Product.SPOT, this);
        started = true;
    }

    /**
     * Removes both registrations made by start(). It takes no lock and sends no notification, so
     * terminate() is the call that also ends the client's stream.
     */
    public void unsubscribe() {
        baseRateGenerator.removeBaseRatesListener(subscription.getCurrencyPair(), this);
        priceUpdateDistributor.removePriceUpdateListener(
            clientPK, ccyPair, Product.SPOT, this);
    }

    /**
     * Unsubscribing and setting the flag happen under one lock. The end notification is sent once
     * only, after the lock is released, or under it when an update ends the stream.
     */
    public void terminate() {
        synchronized(this) {
            if (terminated) {
                return;
            }
            unsubscribe();
            terminated = true;
        }

        notifyTerminated();
    }

    public synchronized boolean isTerminated() {
        return terminated;
    }

    /**
     * Stores the rate under the generator's lock and quotes at once, so each new base rate becomes
     * a quote, just as each price update does.
     */
    public synchronized void newBaseRate(BaseRate baseRate) {
        this.baseRate = baseRate;
        generateRate();
    }

    /**
     * The arguments are ignored: any spot update for this client and pair re-quotes from the
     * stored base rate with fresh liquidity.
     */
    public void priceUpdated(ClientPK clientPK, CcyPair ccyPair, Product product) {
        generateRate();
    }

    /**
     * Base rates and price updates come on different threads, so an update is made and handed to
     * the notifier under the lock, and none can follow the end notification.
     */
    private synchronized void generateRate() {
        // No quote is sent before the first base rate arrives or while start() runs. Callbacks
        // that arrive after termination are dropped.
        if (terminated || baseRate == null || !started) {
            return;
        }

        // Once the minimum is reached, each further update ends the stream with chance 1 in
        // (remaining + 1), and it always ends at the maximum. Example: with minimum 2 and maximum
        // 5, after 2 quotes nextInt(4) ends it one time in four, after 4 quotes nextInt(2) one
        // time in two, and after 5 quotes it ends without drawing.
        if (quotesGenerated >= minimumQuotes) {
            final int maximumMoreQuotes = maximumQuotes - quotesGenerated;
            if (maximumMoreQuotes <= 0 || random.nextInt(maximumMoreQuotes + 1) == 0) {
                // The lock is reentrant, so terminate() runs here while generateRate still holds
                // it; a callback waiting on the lock then finds terminated set and returns.
                terminate();
                return;
            }
        }

        notifyQuotes(makeQuotes());
        // The count rises only after the notifier returns, so a throwing notifier leaves it
        // unchanged, although the id suffix has already advanced.
        ++quotesGenerated;
    }

    /**
     * Protected so that a subclass can send quotes elsewhere; the notifier is looked up on each
     * call rather than kept.
     */
    protected void notifyQuotes(Quotes quotes) {
        ((ClientNotifier) Registry.getInstance().lookup("ClientNotifier"))
            .notifyQuotes(quotes);
    }

    /**
     * Reports the end by subscription id; terminate() calls it at most once, thanks to its flag
     * check.
     */
    protected void notifyTerminated() {
        ((ClientNotifier) Registry.getInstance().lookup("ClientNotifier"))
            .notifySubscriptionEnded(subscription.getId());
    }

    private Quotes makeQuotes() {
        final SubscriptionRequest request = subscription.getRequest();
        // Ids join the generator's prefix with a ten-digit per-generator counter; for example,
        // prefix S0003 and suffix 12 give S00030000000012. This runs under the generateRate lock,
        // which protects the per-instance suffix format.
        final String quotesId = (new StringBuffer())
            .append(quotesIdPrefix)
            .append(quotesSuffixFormat.format(nextQuotesSuffix++))
            .toString();
        // Liquidity is fetched again for each quote, so a price update is reflected in the quote
        // it triggers.
        final SpotLiquidity liquidity = spotLiquidityCalculator.getLiquidity(
            clientPK, ccyPair);

        final QuotesCommonDetails commonDetails =
            commonDetails(request, quotesId, currencyPair, calculator);
        // Combines the shared details with this subscription's base rate, the fresh liquidity and
        // the ladders looked up once in the constructor.
        return (new SpotQuotesBuilder())
            .setSubscription(subscription)
            .setCommonDetails(commonDetails)
            .setBaseRate(baseRate)
            .setLiquidity(liquidity)
            .setLadders(ladders)
            .getQuotes();
    }

    /**
     * Decimal and tick settings come from the pair's static data. Currency decimals come from
     * each side of the pair. The outright generator builds its details the same way.
     */
    static QuotesCommonDetails commonDetails(SubscriptionRequest request, String quotesId,
                                             CcyPairData currencyPair,
                                             CurrencyPairCalculator calculator) {
        return (new QuotesCommonDetailsBuilder())
                .setRequest(request)
                .setId(quotesId)
                .setSpotPriceDecimals(currencyPair.getSpotPriceDecimals())
                .setSpotTickSize(currencyPair.getSpotTickSize())
                .setForwardPointsDecimals(currencyPair.getForwardPointsDecimals())
                .setForwardPointsTickSize(currencyPair.getForwardPointsTickSize())
                .setOutrightPriceDecimals(currencyPair.getOutrightPriceDecimals())
                .setLeftCurrencyDecimals(
                    Currency.forName(calculator.getLeftCurrency()).getDecimals())
                .setRightCurrencyDecimals(
                    Currency.forName(calculator.getRightCurrency()).getDecimals())
                .getDetails();
    }
}
