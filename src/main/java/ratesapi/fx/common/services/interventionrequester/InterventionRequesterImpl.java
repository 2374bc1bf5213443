/*
 * Sends each rate request to the intervention desk and hands every quote set the desk sends back
 * to the caller's RateListener as a finished Price. request stores a Request under the id the desk
 * returns and arms a timer. processQuote, cancelAllQuotes, acceptTraded, cancelRequest and that
 * timer all read or remove the entry under the instance lock, so whichever of them removes it
 * first decides how the request ends. start must run before any request, because requestById is
 * null until then and again after stop. The static create*Price methods build prices for an
 * existing RateSubscription with the same spot, outright and swap builders that Request uses.
 */
package ratesapi.fx.common.services.interventionrequester;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.service.pricefactory.PriceFactory;
import com.db.fxit.fxplusimpl.exception.FormattedException;
import com.db.fxit.fxplusimpl.pricing.GuiRateManager;
import com.db.fxplus.coreserver.QuoteListener;
import com.db.fxplus.intervention.InterventionDesk;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.clock.Clock;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.system.Registry;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.FxApiUtilities;
import ratesapi.fx.common.RateListener;
import ratesapi.fx.common.RateSubscription;
import ratesapi.fx.common.Tenor;

/**
 * Sends credit checks and rate requests to the server's intervention desk (reached through
 * CommandExecutor as "InterventionDesk"). The desk quotes a request on a channel named by its id;
 * each quote set reaches the request's RateListener as a price with the quote set attached. A
 * request that gets no quote within the configured wait is cancelled and its listener hears
 * onSubscriptionEnded. stop cancels every open request.
 * <p>
 * Configuration: &lt;rateWaitMillis&gt; (default 20000).
 */
public class InterventionRequesterImpl
        implements InterventionRequester, Configurable, Startable, QuoteListener
{
    private static final Log log = LogFactory.getLog(InterventionRequesterImpl.class);

    /**
     * Milliseconds a request may wait for its first quote set before endIfUnanswered ends it;
     * stays 0 unless configure runs.
     */
    private long rateWaitMillis;

    /**
     * Open request id to its Request; null while stopped.
     */
    private Map requestById;

    public InterventionRequesterImpl()
    {
    }

    public void configure(Configuration config) throws ConfigurationException
    {
        // A missing rateWaitMillis child gives 20000, that is 20 seconds.
        this.rateWaitMillis = config.getChild("rateWaitMillis").getValueAsLong(20000);
    }

    public synchronized void start()
    {
        // A fresh map on each start, so no ids from before a stop carry over; until this runs,
        // request throws IllegalStateException.
        this.requestById = new HashMap();
    }

    public void stop()
    {
        // The ids are copied and the map dropped under the lock, and the desk is called outside
        // it, so quotes arriving meanwhile find no map and are dropped. The listeners of these
        // requests are not told that their requests ended.
        String[] ids;
        synchronized (this) {
            ids = (String[]) this.requestById.keySet().toArray(new String[0]);
            // A null map is what marks the service as stopped for request, remove, processQuote
            // and endIfUnanswered.
            this.requestById = null;
        }
        for (int i = 0; i < ids.length; i++) {
            getDesk().cancel(ids[i]);
        }
    }

    public void creditCheckSpot(CcyPair ccyPair, BuySell buySell, Ccy tradingCcy, double amount,
                                ClientPK clientPk) throws FxApiException
    {
        // The side is not part of the check; only pair, currency, amount and client reach the
        // desk.
        checkCredit(ccyPair, tradingCcy, amount, clientPk);
    }

    public void creditCheckOutright(CcyPair ccyPair, BuySell buySell, Ccy tradingCcy, Tenor tenor,
                                    double amount, ClientPK clientPk) throws FxApiException
    {
        // The tenor takes no part in the check, so it is the same desk call as for a spot.
        checkCredit(ccyPair, tradingCcy, amount, clientPk);
    }

    /**
     * The larger of the two amounts is checked.
     */
    public void creditCheckSwap(CcyPair ccyPair, BuySell buySell, Ccy tradingCcy,
                                Tenor nearTenor, double nearAmount, Tenor farTenor,
                                double farAmount, ClientPK clientPk) throws FxApiException
    {
        // For example, near 1,000,000 and far 1,500,000 are checked once as 1,500,000.
        checkCredit(ccyPair, tradingCcy, Math.max(nearAmount, farAmount), clientPk);
    }

    private void checkCredit(CcyPair ccyPair, Ccy ccy, double amount, ClientPK clientPk)
            throws FxApiException
    {
        try {
            getDesk().checkCredit(ccyPair, ccy, amount, clientPk);
        } catch (FormattedException e) {
            // The desk's FormattedException is rewrapped, keeping its message, key, parameters
            // turned into strings, and the exception itself as the cause.
            throw new FxApiException(e.getMessage(), e.getKey(),
                                     FxApiUtilities.objectsToStrings(e.getParameters()), e);
        }
    }

    /**
     * The desk quotes the dealer's spot rates; passOrderIntervention is not sent on.
     */
    public String requestSpotRates(CcyPair ccyPair, BuySell buySell, Ccy tradingCcy,
                                   Tenor spotTenor, double amount, ClientPK clientPk,
                                   RateListener rateListener, boolean passOrderIntervention)
            throws FxApiException
    {
        // Neither the side nor passOrderIntervention is stored; a spot carries an UNSPECIFIED far
        // tenor and a far amount of 0.
        return request(new Request(Product.SPOT, ccyPair, clientPk, tradingCcy, spotTenor, amount,
                                   Tenor.UNSPECIFIED, 0, rateListener));
    }

    public String requestOutrightRates(CcyPair ccyPair, BuySell buySell, Ccy tradingCcy,
                                       Tenor outrightTenor, double amount, ClientPK clientPk,
                                       RateListener rateListener) throws FxApiException
    {
        // An outright has one leg, so again the far tenor is UNSPECIFIED and the far amount is 0.
        return request(new Request(Product.OUTRIGHT, ccyPair, clientPk, tradingCcy, outrightTenor,
                                   amount, Tenor.UNSPECIFIED, 0, rateListener));
    }

    public String requestSwapRates(CcyPair ccyPair, BuySell buySell, Ccy tradingCcy,
                                   Tenor nearTenor, double nearAmount, Tenor farTenor,
                                   double farAmount, ClientPK clientPk, RateListener rateListener)
            throws FxApiException
    {
        // The first tenor and amount form the near leg, the second pair the far leg.
        return request(new Request(Product.SWAP, ccyPair, clientPk, tradingCcy, nearTenor,
                                   nearAmount, farTenor, farAmount, rateListener));
    }

    /**
     * The request is registered before the desk can answer: answers wait for this lock.
     */
    private synchronized String request(Request request) throws FxApiException
    {
        if (this.requestById == null) {
            throw new IllegalStateException("InterventionRequester service is not started.");
        }
        InterventionDesk desk = getDesk();
        final String requestId;
        // The product picks the desk call: spot quotes need no tenor, an outright asks forward
        // quotes for its one tenor, and any other product is treated as a swap that asks for near
        // and far tenors in that order.
        if (request.product == Product.SPOT) {
            requestId = desk.requestSpotQuotes(request.ccyPair, this);
        } else if (request.product == Product.OUTRIGHT) {
            // For a date tenor getMnemonic is its yyyy-MM-dd text, and that text is also the key
            // setSwapPoints later reads from the quote set.
            requestId = desk.requestForwardQuotes(request.ccyPair,
                    new String[] { request.tenor.getMnemonic() }, this);
        } else {
            requestId = desk.requestForwardQuotes(request.ccyPair,
                    new String[] { request.tenor.getMnemonic(), request.farTenor.getMnemonic() }, this);
        }
        // The desk's id is also the channel name that processQuote and cancelAllQuotes receive, so
        // it is the map key.
        this.requestById.put(requestId, request);
        ((Clock) Registry.getInstance().lookup("Clock")).create(this.rateWaitMillis, 0, false, new Runnable() {
            public void run() {
                endIfUnanswered(requestId);
            }
        }).start();
        log.info("Requested " + request.product.getName() + " rates " + requestId + " for " + request.ccyPair);
        return requestId;
    }

    private void endIfUnanswered(String requestId)
    {
        // Only a request that is still open and has had no quote set yet is ended. A stopped
        // service, an id already removed by accept, cancel or the desk, or an answered request all
        // return here.
        Request request;
        synchronized (this) {
            request = this.requestById == null ? null : (Request) this.requestById.get(requestId);
            if (request == null || request.answered) {
                return;
            }
            // Removing it under the lock means a later acceptTraded or cancelRequest for this id
            // finds nothing and sends nothing to the desk.
            this.requestById.remove(requestId);
        }
        log.info("No rate for " + requestId + " within " + this.rateWaitMillis + " ms");
        // The desk call and the listener call run outside the lock, so other requests are not held
        // up meanwhile.
        getDesk().cancel(requestId);
        request.listener.onSubscriptionEnded(requestId);
    }

    public void acceptTraded(String requestId)
    {
        // Only an id still open is accepted. Because remove is atomic, accept and cancel exclude
        // each other for one id, and the desk hears at most one of them from here.
        if (remove(requestId) != null) {
            getDesk().accept(requestId);
        }
    }

    public void cancelRequest(String requestId)
    {
        // Unknown, timed-out or already removed ids do nothing.
        if (remove(requestId) != null) {
            getDesk().cancel(requestId);
        }
    }

    private synchronized Request remove(String requestId)
    {
        // When stopped this returns null, so callers send nothing to the desk.
        return this.requestById == null ? null : (Request) this.requestById.remove(requestId);
    }

    /**
     * The server's rate manager, which feeds forward quote sets.
     */
    public GuiRateManager getGuiRateManager()
    {
        // Looked up on every call rather than held, like the desk and the price factory.
        return (GuiRateManager) getCommandExecutor().lookup("RateManager", GuiRateManager.class);
    }

    /**
     * A quote set of the desk, on the channel named by the request id. Quotes of requests no
     * longer open are dropped.
     */
    public void processQuote(String channelName, QuoteSet quoteSet)
    {
        // answered is set under the same lock that endIfUnanswered checks it under, so once any
        // quote set has come the timer leaves the request open.
        Request request;
        synchronized (this) {
            request = this.requestById == null ? null : (Request) this.requestById.get(channelName);
            if (request == null) {
                return;
            }
            request.answered = true;
        }
        Price price;
        try {
            // Pricing runs outside the lock. A quote set that lacks a needed tenor is logged and
            // skipped, and the request stays open and answered, so the timer will not end it
            // either.
            price = request.createPrice(quoteSet);
        } catch (FxApiException e) {
            log.error("Cannot price " + quoteSet + " for request " + channelName, e);
            return;
        }
        // The listener receives the request id as the subscription id of the rate.
        request.listener.onRate(price, channelName);
    }

    /**
     * The desk withdrew the request: its listener hears the end.
     */
    public void cancelAllQuotes(String channelName)
    {
        // The desk ended the request itself, so only the entry is removed and no cancel is sent
        // back.
        Request request = remove(channelName);
        if (request != null) {
            request.listener.onSubscriptionEnded(channelName);
        }
    }

    private static CommandExecutor getCommandExecutor()
    {
        return (CommandExecutor) Registry.getInstance().lookup("CommandExecutor");
    }

    private static InterventionDesk getDesk()
    {
        return (InterventionDesk) getCommandExecutor().lookup("InterventionDesk", InterventionDesk.class);
    }

    /**
     * The spot part of a subscription: the subscription's own tenor and amount for a spot, SPOT
     * and the amount (for a swap the spot amount) otherwise.
     */
    public static Price createSpotPrice(RateSubscription subscription, QuoteSet quoteSet)
            throws FxApiException
    {
        // A spot subscription keeps its own tenor. An outright of 1,000,000 is priced here at SPOT
        // for 1,000,000, while a swap uses getSpotAmountForSwap instead of getAmount.
        Tenor tenor = subscription.isSpot() ? subscription.getTenor() : Tenor.SPOT;
        double amount = subscription.getProduct() == Product.SWAP
                ? subscription.getSpotAmountForSwap() : subscription.getAmount();
        return spotPrice(subscription.getCcyPair(), subscription.getClientPK(),
                         subscription.getTradingCurrency(), tenor, amount, quoteSet);
    }

    /**
     * The forward part of an outright: only the swap points are filled in; the spot comes from
     * the spot part.
     */
    public static Price createOutrightPrice(RateSubscription subscription, QuoteSet quoteSet)
            throws FxApiException
    {
        return outrightPrice(subscription.getCcyPair(), subscription.getClientPK(),
                             subscription.getTradingCurrency(), subscription.getTenor(),
                             subscription.getAmount(), quoteSet);
    }

    public static Price createSwapPrice(RateSubscription subscription, QuoteSet quoteSet)
            throws FxApiException
    {
        // getTenor and getAmount become the near leg, getFarTenor and getFarAmount the far leg.
        return swapPrice(subscription.getCcyPair(), subscription.getClientPK(),
                         subscription.getTradingCurrency(), subscription.getTenor(),
                         subscription.getAmount(), subscription.getFarTenor(),
                         subscription.getFarAmount(), quoteSet);
    }

    /**
     * A spot quote set holds the dealer's bid and ask rates under "SPOT"; every leg gets them.
     */
    private static Price spotPrice(CcyPair ccyPair, ClientPK clientPk, Ccy ccy, Tenor tenor,
                                   double amount, QuoteSet quoteSet) throws FxApiException
    {
        PriceFactory factory = getPriceFactory();
        // In all three builders the order is: create the laddered price, set the tenor,
        // validatePrice, then fill the rates from the quote set.
        Price price = factory.createLadderedSpotPrice(ccyPair, clientPk, ccy, amount);
        setTenor(price.getSpotLeg(), tenor);
        factory.validatePrice(price);
        // Under SPOT the quote set is read as full rates, so, unlike in setSwapPoints, no pip
        // factor is applied.
        double bid = getPoints(quoteSet, "SPOT", MarketSide.BID);
        double ask = getPoints(quoteSet, "SPOT", MarketSide.ASK);
        PriceLeg leg = price.getSpotLeg();
        leg.setTraderSpot(bid, MarketSide.BID);
        leg.setTraderSpot(ask, MarketSide.ASK);
        // For example, bid 1.1000 and ask 1.1004 give a mid of 1.1002.
        leg.setMidSpot((bid + ask) / 2);
        // The quote set's id doubles as the spot rate id of the price.
        price.setSpotRateId(quoteSet.getId());
        price.setQuoteSet(quoteSet);
        return price;
    }

    private static Price outrightPrice(CcyPair ccyPair, ClientPK clientPk, Ccy ccy, Tenor tenor,
                                       double amount, QuoteSet quoteSet) throws FxApiException
    {
        PriceFactory factory = getPriceFactory();
        Price price = factory.createLadderedOutrightPrice(ccyPair, clientPk, ccy, amount);
        setTenor(price.getOutrightLeg(), tenor);
        factory.validatePrice(price);
        setSwapPoints(price, price.getOutrightLeg(), quoteSet, tenor);
        price.setQuoteSet(quoteSet);
        return price;
    }

    private static Price swapPrice(CcyPair ccyPair, ClientPK clientPk, Ccy ccy, Tenor nearTenor,
                                   double nearAmount, Tenor farTenor, double farAmount,
                                   QuoteSet quoteSet) throws FxApiException
    {
        PriceFactory factory = getPriceFactory();
        Price price = factory.createLadderedSwapPrice(ccyPair, clientPk, ccy, nearAmount, farAmount);
        setTenor(price.getNearSwapLeg(), nearTenor);
        setTenor(price.getFarSwapLeg(), farTenor);
        factory.validatePrice(price);
        // Both legs read from the one quote set, which must hold both the near and the far
        // mnemonic, as request asked for them together.
        setSwapPoints(price, price.getNearSwapLeg(), quoteSet, nearTenor);
        setSwapPoints(price, price.getFarSwapLeg(), quoteSet, farTenor);
        price.setQuoteSet(quoteSet);
        return price;
    }

    /**
     * Forward quote sets hold points in pips by tenor; the leg takes them in rate units.
     */
    private static void setSwapPoints(Price price, PriceLeg leg, QuoteSet quoteSet, Tenor tenor)
            throws FxApiException
    {
        // For example, with a pip factor of 0.0001, 12.5 bid points become 0.00125 on the leg.
        leg.setTraderSwapPoints(getPoints(quoteSet, tenor.getMnemonic(), MarketSide.BID)
                                * price.getFwdPipFactor(), MarketSide.BID);
        leg.setTraderSwapPoints(getPoints(quoteSet, tenor.getMnemonic(), MarketSide.ASK)
                                * price.getFwdPipFactor(), MarketSide.ASK);
    }

    private static double getPoints(QuoteSet quoteSet, String tenor, MarketSide side)
            throws FxApiException
    {
        try {
            // Only IllegalArgumentException is treated as a missing tenor and converted; other
            // runtime errors pass through unchanged.
            return side == MarketSide.BID ? quoteSet.getBidPoints(tenor) : quoteSet.getAskPoints(tenor);
        } catch (IllegalArgumentException e) {
            throw new FxApiException("Quote set " + quoteSet.getId() + " has no " + tenor + " quote",
                                     "fxapi.quoteUnavailable", new String[] { quoteSet.getId(), tenor }, e);
        }
    }

    private static void setTenor(PriceLeg leg, Tenor tenor)
    {
        // A date tenor goes in as a value date and a mnemonic as tenor text, so each leg gets
        // exactly one of the two.
        if (tenor.isDate()) {
            leg.setValueDate(tenor.getDate());
        } else {
            leg.setTenor(tenor.getMnemonic());
        }
    }

    private static PriceFactory getPriceFactory()
    {
        return (PriceFactory) Registry.getInstance().lookup("PriceFactory");
    }

    /**
     * One open request and what its prices are made of.
     */
    private static class Request
    {
        final Product product;
        final CcyPair ccyPair;
        final ClientPK clientPk;
        final Ccy ccy;
        final Tenor tenor;
        final double amount;
        /**
         * UNSPECIFIED, with a farAmount of 0, for spot and outright requests.
         */
        final Tenor farTenor;
        final double farAmount;
        /**
         * Receives every price and the end of the request, keyed by the desk's request id.
         */
        final RateListener listener;
        /** Set under the requester's lock once a quote set came. */
        boolean answered;

        Request(Product product, CcyPair ccyPair, ClientPK clientPk, Ccy ccy, Tenor tenor,
                double amount, Tenor farTenor, double farAmount, RateListener listener)
        {
            this.product = product;
            this.ccyPair = ccyPair;
            this.clientPk = clientPk;
            this.ccy = ccy;
            this.tenor = tenor;
            this.amount = amount;
            this.farTenor = farTenor;
            this.farAmount = farAmount;
            this.listener = listener;
        }

        Price createPrice(QuoteSet quoteSet) throws FxApiException
        {
            // Same choice as in request: any product other than spot or outright is priced as a
            // swap.
            if (this.product == Product.SPOT) {
                return spotPrice(this.ccyPair, this.clientPk, this.ccy, this.tenor, this.amount, quoteSet);
            } else if (this.product == Product.OUTRIGHT) {
                return outrightPrice(this.ccyPair, this.clientPk, this.ccy, this.tenor, this.amount, quoteSet);
            }
            return swapPrice(this.ccyPair, this.clientPk, this.ccy, this.tenor, this.amount,
                             this.farTenor, this.farAmount, quoteSet);
        }
    }
}
