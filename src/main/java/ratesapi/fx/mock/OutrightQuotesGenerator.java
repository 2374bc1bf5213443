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
import ratesapi.fx.common.SubscriptionRequest;
import ratesapi.fx.common.services.clientnotifier.ClientNotifier;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.domain.ForwardPoints;
import ratesapi.fx.mock.domain.Ladders;
import ratesapi.fx.mock.services.baserate.BaseRateGenerator;
import ratesapi.fx.mock.services.baserate.BaseRatesListener;
import ratesapi.fx.mock.services.fwdpoints.ForwardPointsGenerator;
import ratesapi.fx.mock.services.fwdpoints.ForwardPointsListener;
import ratesapi.fx.mock.services.ladder.LaddersRepository;
import ratesapi.fx.mock.services.properties.MockProperties;

/**
 * Mock outright or swap quote stream for one subscription, as SpotQuotesGenerator does for spot:
 * each base rate, forward points or price update sends one quotes update, once both a rate and
 * points have come, until a random count between the configured bounds is reached.
 */
class OutrightQuotesGenerator implements QuotesGenerator, BaseRatesListener,
    ForwardPointsListener, PriceUpdateListener {

    /** Ids as for spot, with "O" in place of "S", e.g. "O00070000000042". */
    private static final DecimalFormat QUOTES_PREFIX_FORMAT = new DecimalFormat("O0000");
    /** One per generator, used under its lock: a DecimalFormat is not safe across threads. */
    private final DecimalFormat quotesSuffixFormat = new DecimalFormat("0000000000");
    private static int nextQuotesPrefix = 0;
    /** One seeded sequence of termination draws for all outright generators. */
    private static final Random random = new Random(0);

    private final MockSubscription subscription;
    private final int minimumQuotes;
    private final int maximumQuotes;
    private final BaseRateGenerator baseRateGenerator;
    private final ForwardPointsGenerator forwardPointsGenerator;
    private final PriceUpdateDistributor priceUpdateDistributor;
    private final SpotLiquidityCalculator spotLiquidityCalculator;
    private final CcyPairData currencyPair;
    private final CurrencyPairCalculator calculator;
    private final String quotesIdPrefix;
    private final CcyPair ccyPair;
    private final ClientPK clientPK;
    private final Product product;
    private final Ladders ladders;

    private int nextQuotesSuffix = 0;
    private int quotesGenerated = 0;
    private boolean terminated = false;
    /** False while start() runs; see start(). */
    private boolean started = false;
    private BaseRate baseRate;
    private ForwardPoints forwardPoints;

    public OutrightQuotesGenerator(MockSubscription subscription) {
        this.subscription = subscription;

        final Registry registry = Registry.getInstance();
        currencyPair = ((StaticDataRepository) registry.lookup("fxapi/StaticData"))
            .getCcyPairData(subscription.getCurrencyPair());
        calculator = new CurrencyPairCalculator(currencyPair);
        synchronized (OutrightQuotesGenerator.class) {
            quotesIdPrefix = QUOTES_PREFIX_FORMAT.format(nextQuotesPrefix++);
        }

        final MockProperties properties =
            (MockProperties) registry.lookup("fxapi/mock/MockProperties");
        // RFDS requests use the long-lived quote count bounds, custom ones the short-lived ones.
        if (subscription.getRequest().isRfds()) {
            minimumQuotes = properties.getLongLivedSubscribeMinimumQuotes();
            maximumQuotes = properties.getLongLivedSubscribeMaximumQuotes();
        } else {
            minimumQuotes = properties.getShortLivedSubscribeMinimumQuotes();
            maximumQuotes = properties.getShortLivedSubscribeMaximumQuotes();
        }

        baseRateGenerator = (BaseRateGenerator) registry.lookup("fxapi/mock/BaseRateGenerator");
        forwardPointsGenerator =
            (ForwardPointsGenerator) registry.lookup("fxapi/mock/ForwardPointsGenerator");
        priceUpdateDistributor = (PriceUpdateDistributor) registry.lookup("PriceUpdateDistributor");
        spotLiquidityCalculator =
            (SpotLiquidityCalculator) registry.lookup("SpotLiquidityCalculator");
        ladders = ((LaddersRepository) registry.lookup("fxapi/mock/LaddersRepository"))
            .lookup("", subscription.getCurrencyPair());
        ccyPair = CcyPair.createCcyPair(subscription.getCurrencyPair());
        clientPK = ((UserAuthenticator) registry.lookup("UserAuthenticator")).getClientPK();
        product = subscription.getRequest().getProduct();
    }

    /**
     * Both generators replay their latest values at once. They are kept but not quoted, since the
     * client cannot know the subscription id before subscribe returns; the first quotes go with
     * the next update.
     */
    public void start() {
        baseRateGenerator.addBaseRatesListener(subscription.getCurrencyPair(), this);
        forwardPointsGenerator.addForwardPointsListener(subscription.getCurrencyPair(), this);
        priceUpdateDistributor.addPriceUpdateListener(clientPK, ccyPair, product, this);
        synchronized (this) {
            started = true;
        }
    }

    public void unsubscribe() {
        baseRateGenerator.removeBaseRatesListener(subscription.getCurrencyPair(), this);
        forwardPointsGenerator.removeForwardPointsListener(subscription.getCurrencyPair(), this);
        priceUpdateDistributor.removePriceUpdateListener(clientPK, ccyPair, product, this);
    }

    /**
     * The end notification is sent after the lock is released, once only.
     */
    public void terminate() {
        synchronized (this) {
            if (terminated) {
                return;
            }
            unsubscribe();
            terminated = true;
        }
        ((ClientNotifier) Registry.getInstance().lookup("ClientNotifier"))
            .notifySubscriptionEnded(subscription.getId());
    }

    public synchronized boolean isTerminated() {
        return terminated;
    }

    public void newBaseRate(BaseRate baseRate) {
        generateRate(baseRate, null);
    }

    public void newForwardPoints(ForwardPoints points) {
        generateRate(null, points);
    }

    /**
     * The arguments are ignored; a new update is built from the last rate and points.
     */
    public void priceUpdated(ClientPK clientPK, CcyPair ccyPair, Product product) {
        generateRate(null, null);
    }

    /**
     * Rates and points come on different timer threads, so an update is made and handed to the
     * notifier under the lock, and none can follow the end notification.
     */
    private void generateRate(BaseRate newBaseRate, ForwardPoints newForwardPoints) {
        final Quotes quotes;
        synchronized (this) {
            if (newBaseRate != null) {
                baseRate = newBaseRate;
            }
            if (newForwardPoints != null) {
                forwardPoints = newForwardPoints;
            }
            if (terminated || !started || baseRate == null || forwardPoints == null) {
                return;
            }
            // As for spot: past the minimum each event ends the stream with chance
            // 1/(remaining+1), and at the maximum it always ends.
            final int maximumMoreQuotes = maximumQuotes - quotesGenerated;
            if (quotesGenerated >= minimumQuotes
                && (maximumMoreQuotes <= 0 || random.nextInt(maximumMoreQuotes + 1) == 0)) {
                quotes = null;
            } else {
                quotes = makeQuotes();
                ++quotesGenerated;
                ((ClientNotifier) Registry.getInstance().lookup("ClientNotifier")).notifyQuotes(quotes);
            }
        }
        if (quotes == null) {
            terminate();
        }
    }

    private Quotes makeQuotes() {
        final SubscriptionRequest request = subscription.getRequest();
        final String quotesId = (new StringBuffer())
            .append(quotesIdPrefix)
            .append(quotesSuffixFormat.format(nextQuotesSuffix++))
            .toString();
        final SpotLiquidity liquidity = spotLiquidityCalculator.getLiquidity(clientPK, ccyPair);
        final QuotesCommonDetails commonDetails =
            SpotQuotesGenerator.commonDetails(request, quotesId, currencyPair, calculator);
        if (product == Product.SWAP) {
            return new SwapQuotes(commonDetails, subscription, baseRate, liquidity, ladders, forwardPoints);
        }
        return new OutrightQuotes(commonDetails, subscription, baseRate, liquidity, ladders, forwardPoints);
    }
}
