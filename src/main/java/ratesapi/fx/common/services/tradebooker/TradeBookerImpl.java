/*
 * Books FX trades by turning API request parameters into core-server trade requests, reserving
 * liquidity before submitting them, and returning that liquidity when a booking comes back
 * definitely rejected. start() must run first, because it resolves the remote trade requester and
 * the client type that every booking path uses. bookTrade and bookSspTrade each build a
 * TradeRequest and pass it to trade(). For SSP that request is a parent with one child per leg or
 * breakout. trade() optionally checks a TradeGuard under its lock, takes liquidity, submits
 * through doTrade and maps the core result into a SuccessfulTradeResult or FailedTradeResult. A
 * failure while building a request yields TRADE_REJECTED, while an exception during booking yields
 * TRADE_STATUS_UNKNOWN; modifyTrade and acknowledgeTrade go straight to the requester.
 */
package ratesapi.fx.common.services.tradebooker;

import com.db.abfx.cash.common.converter.TradeLiteToTradeConverter;
import com.db.abfx.cash.common.converter.TradeRequestConverter;
import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateType;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.abfx.cash.common.service.liquidity.FwdLiquidityUsage;
import com.db.abfx.cash.common.service.liquidity.SpotLiquidityUsage;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateDistributor;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultModificationRequest;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultProductTraded;
import com.db.fxit.fxplusimpl.exception.FormattedException;
import com.db.fxit.fxplusimpl.gui.fxplusapplet.util.TradeRequestFactory;
import com.db.fxplus.coreserver.trading.BookingException;
import com.db.fxplus.coreserver.trading.ModificationTradeResult;
import com.db.fxplus.coreserver.trading.TradeRequest;
import com.db.fxplus.entitylite.TradeLite;
import com.db.fxplus.exception.ExceptionType;
import com.db.fxplus.guiserver.RemoteClient;
import com.db.fxplus.trading.tradereceiver.RemoteTradeRequester;
import com.db.fxplus.util.ValidationException;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;

import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import org.apache.avalon.framework.activity.Startable;

import ratesapi.fx.FxApi;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.FailedTradeResult;
import ratesapi.fx.common.FxApiUtilities;
import ratesapi.fx.common.PriceQuote;
import ratesapi.fx.common.SuccessfulTradeResult;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.common.TradeGuard;
import ratesapi.fx.common.domain.SspLeg;
import ratesapi.fx.common.domain.TradeRequestParameter;

/**
 * Your basic all-purpose trade booker.
 */
public class TradeBookerImpl implements TradeBooker, Startable {
    //------------------------------------------------------------------------
    // Attributes
    //------------------------------------------------------------------------
    private static final Log log = LogFactory.getLog(TradeBookerImpl.class);
    /**
     * Affirmation status values sent through the requester: acknowledgeTrade sends
     * SPOT_AFFIRMATION with FOCUS_STATUS, and doTrade sends STATUS_MONITOR with the booking
     * round-trip time in milliseconds.
     */
    private static String SPOT_AFFIRMATION = "trAff_SPOT";
    private static String FOCUS_STATUS = "focus";
    private static String STATUS_MONITOR = "hrBlo_OBJECT";
    private static String RENDER_STATUS = "rendering";
    //------------------------------------------------------------------------
    // Global objects
    //------------------------------------------------------------------------
    private RemoteTradeRequester tradeRequester;
    /**
     * Client type of the logged-in user's client, set in start(); useLiquidity and unuseLiquidity
     * compare it with "ISC", so it must be set before any trade is booked.
     */
    private String clientType;

    /**
     * Resolves collaborators once: the command executor comes from the registry first, because
     * both the trade requester and the remote client are looked up through it.
     */
    public void start() throws Exception {
        CommandExecutor commandExecutor =
            (CommandExecutor) Registry.getInstance().lookup("CommandExecutor");

        tradeRequester = (RemoteTradeRequester) commandExecutor.lookup(
            "TradeRequester", RemoteTradeRequester.class);

        RemoteClient remoteClient =
            (RemoteClient) commandExecutor.lookup("REMOTE_CLIENT",
                RemoteClient.class);

        // Read once at start, so a change to the user's client type is only seen after start runs
        // again.
        clientType =
            remoteClient.getUserProfile().getClient().getClientType();
    }

    /**
     * After stop, every path that submits through the requester fails until start is called again.
     */
    public void stop() throws Exception {
        tradeRequester = null;
    }

    /**
     * Converts the parameter, then books it with the parameter's own guard. A conversion exception
     * means nothing was submitted and no liquidity was taken, so the result is a plain
     * TRADE_REJECTED with the "fxapi.tradeBookingNotSubmitted" key, carrying the pair code,
     * product and client reference.
     */
    public TradeResult bookTrade(TradeRequestParameter prm) {
        log.info("bookTrade request " + prm.format());
        // The guard skips building the price string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("bookTrade price " + prm.getBankPrice());
        }

        TradeRequest request;
        try {
            request = convertRequest(prm);
        } catch (Exception e) {
            log.error("Failed to construct " + prm.getProduct() +
                " trade request", e);
            // Product name and client reference become the message parameters, and the description
            // reuses the product name from params[0].
            String[] params = new String[] { prm.getProduct().toString(),
                prm.getClientTradeReference() };
            String description = "Failed to construct " + params[0] +
                " trade request. Trade rejected";
            FormattedException ex = new FormattedException(
                ExceptionType.BUSINESS_NORMAL, description,
                "fxapi.tradeBookingNotSubmitted", params);
            return new FailedTradeResult(FxApi.TRADE_REJECTED,
                prm.getCurrencyPair().getCode(), prm.getProduct(), ex,
                prm.getClientTradeReference());
        }

        // A null guard from the parameter means trade() takes liquidity without any quote check.
        TradeResult result = trade(request, prm.getGuard());
        log.info("bookTrade result " + result);
        return result;
    }

    /**
     * Books a multi-leg SSP trade against one client quote, building the per-leg parameters here
     * and the parent request in convertSspRequest.
     */
    public TradeResult bookSspTrade(String responseRef, String clientId,
        PriceQuote quote, SspLeg[] sspLegs) {
        // Only the top-level legs' quotes are checked, not their breakouts; one untradable leg
        // rejects the whole SSP before any request is built or liquidity is touched.
        boolean tradable = true;
        for (int i = 0; i < sspLegs.length; i++) {
            if (!sspLegs[i].getQuote().isTradable()) {
                tradable = false;
            }
        }
        if (!tradable) {
            String[] params = new String[] { responseRef };
            String description = "Quote is not tradable (for client reference " +
                params[0] + ")";
            FormattedException ex = new FormattedException(
                ExceptionType.BUSINESS_NORMAL, description,
                "fxapi.quoteUntradable", params);
            // This parameter is built only to supply the currency pair and client reference for
            // the failed result; the product is reported as SSP regardless of the quote.
            TradeRequestParameter prm = quote.createTradeRequestParameter(
                responseRef, "CLIENT_TRADE_REQUEST_TYPE",
                clientId);
            return new FailedTradeResult(FxApi.TRADE_REJECTED,
                prm.getCurrencyPair().getCode(), Product.SSP, ex,
                prm.getClientTradeReference());
        }
        // Flattens the legs: a leg with breakouts contributes one parameter per breakout and none
        // for itself. References extend responseRef with the leg index, plus the breakout index
        // where there is one. For responseRef "R1", breakout 0 of leg 2 gets "R1:2:0", and leg 1
        // without breakouts gets "R1:1".
        List legParameterList = new Vector();
        for (int i = 0; i < sspLegs.length; i++) {
            if (sspLegs[i].hasBreakouts()) {
                SspLeg[] breakoutLegs = sspLegs[i].getBreakouts();
                for (int j = 0; j < breakoutLegs.length; j++) {
                    TradeRequestParameter prm = breakoutLegs[j].
                        createTradeRequestParameter(responseRef + ':' + i +
                        ":" + j);
                    // Amount, on-behalf-of client id and side are set from the breakout leg
                    // itself, so each breakout books against its own client.
                    prm.setAmount(breakoutLegs[j].getAmount());
                    prm.setOnBehalfOf(breakoutLegs[j].getClientPK().getClientId());
                    prm.setBuySell(BuySell.valueOf(breakoutLegs[j].getBuySell()));
                    legParameterList.add(prm);
                }
            } else {
                TradeRequestParameter prm = sspLegs[i].
                    createTradeRequestParameter(responseRef + ':' + i);
                // Same three fields as for a breakout, here taken from the unbroken leg.
                prm.setAmount(sspLegs[i].getAmount());
                prm.setOnBehalfOf(sspLegs[i].getClientPK().getClientId());
                prm.setBuySell(BuySell.valueOf(sspLegs[i].getBuySell()));
                legParameterList.add(prm);
            }
        }
        // Passing a zero-length typed array makes toArray return a TradeRequestParameter[] sized
        // to the list, in the order the legs were added.
        TradeRequestParameter[] legParameters = (TradeRequestParameter[]) legParameterList.toArray(new
            TradeRequestParameter[0]);

        TradeRequest request;
        try {
            // The whole SSP converts as one unit, so a failure in the quote or in any leg rejects
            // everything; the error is reported using the first leg's product, pair and reference.
            request = convertSspRequest(quote, responseRef, clientId, legParameters);
        } catch (Exception e) {
            log.error("Failed to construct " + legParameters[0].getProduct() +
                " trade request", e);
            String[] params = new String[] { legParameters[0].getProduct().toString(),
                legParameters[0].getClientTradeReference() };
            String description = "Failed to construct " + params[0] +
                " trade request. Trade rejected";
            FormattedException ex = new FormattedException(
                ExceptionType.BUSINESS_NORMAL, description,
                "fxapi.tradeBookingNotSubmitted", params);
            return new FailedTradeResult(FxApi.TRADE_REJECTED,
                legParameters[0].getCurrencyPair().getCode(), legParameters[0].getProduct(), ex,
                legParameters[0].getClientTradeReference());
        }

        // SSP bookings pass no guard, so they take liquidity without the quote-invalidation check.
        TradeResult result = trade(request, null);
        log.info("bookTrade result " + result);
        return result;
    }

    /**
     * Submits a modification request synchronously through the requester, using the user and
     * client ids from the authenticator; neither liquidity nor any guard is touched.
     */
    public ModificationTradeResult
        modifyTrade(String tradeId, String tradeRef, double bigOldNominal, double farTermRate,
                    double bigNominalDifference) {
        DefaultModificationRequest request =
            new DefaultModificationRequest('C', getUserId(),
                                           null, getClientId(), tradeId, "",
                                           tradeRef, bigOldNominal, farTermRate, bigNominalDifference,
                                           null);
        return (tradeRequester._secure_submitRequest(request));
    }

    /**
     * One-way call, so nothing comes back to confirm the status change.
     */
    public void acknowledgeTrade(String tradeId) {
        log.info("Acknowledge trade, tradeId=" + tradeId);
        tradeRequester._oneway_updateAffirmationStatus(tradeId, SPOT_AFFIRMATION, FOCUS_STATUS);
    }

    /**
     * Reserves liquidity for a request about to be submitted. An SSP request is handled leg by leg
     * through its child requests, and any other request is handled as its own single child.
     */
    private void useLiquidity(TradeRequest request) {
        Registry registry = Registry.getInstance();
        SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage) registry.lookup("SpotLiquidityUsage");
        FwdLiquidityUsage fwdLiquidityUsage = (FwdLiquidityUsage) registry.lookup("FwdLiquidityUsage");

        TradeRequest children[] = request.isSsp() ? request.getSspLegs() :
            new TradeRequest[] { request };

        for (int i = 0; i < children.length; i++) {
            TradeRequest child = children[i];
            // Liquidity is skipped only when the client type is "ISC" and the child is not
            // proprietary. For an "ISC" client, a proprietary child is counted and a
            // non-proprietary one is not; for every other client type, each child is counted.
            if (!clientType.equals("ISC") || child.isProprietary()) {
                Trade trade = TradeRequestConverter.toTrade(child);
                ClientPK clientPK = child.getPrice().getClientPK();
                // The same converted trade updates both the spot and the forward usage for the
                // price's client.
                spotLiquidityUsage.useLiquidity(clientPK, trade, true);
                fwdLiquidityUsage.useLiquidity(clientPK, trade, true);
                log.info("Liquidity updated for clientPk: " + clientPK +
                    " ccyPair: " + trade.getCcyPair());
            }

            // The distributor is told about every child's pair, even when liquidity was skipped
            // for that child, and it is looked up again on each pass.
            PriceUpdateDistributor pud = (PriceUpdateDistributor)
                Registry.getInstance().lookup("PriceUpdateDistributor");
            pud.pairTraded(child.getCcyPair());
            log.info(
                "PriceUpdateDistributor.pairTraded called for ccyPair: " +
                child.getCcyPair());
        }
    }

    /**
     * Mirrors useLiquidity with the same children and the same client-type condition, so exactly
     * the usage taken earlier is returned; the distributor is notified of the pairs a second time.
     */
    private void unuseLiquidity(TradeRequest request) {
        Registry registry = Registry.getInstance();
        SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage)
            registry.lookup("SpotLiquidityUsage");
        FwdLiquidityUsage fwdLiquidityUsage = (FwdLiquidityUsage)
            registry.lookup("FwdLiquidityUsage");

        TradeRequest children[] = request.isSsp() ? request.getSspLegs() :
            new TradeRequest[] { request };

        for (int i = 0; i < children.length; i++) {
            TradeRequest child = children[i];
            if (!clientType.equals("ISC") || child.isProprietary()) {
                Trade trade = TradeRequestConverter.toTrade(child);
                ClientPK clientPK = child.getPrice().getClientPK();
                spotLiquidityUsage.unuseLiquidity(clientPK, trade);
                fwdLiquidityUsage.unuseLiquidity(clientPK, trade);
                log.info("Liquidity updated for clientPk: " + clientPK +
                    " ccyPair: " + trade.getCcyPair());
            }

            PriceUpdateDistributor pud = (PriceUpdateDistributor)
                Registry.getInstance().lookup("PriceUpdateDistributor");
            pud.pairTraded(child.getCcyPair());
            log.info(
                "PriceUpdateDistributor.pairTraded called for ccyPair: " +
                child.getCcyPair());
        }
    }

    /**
     * Product, reference and pair are worked out before the try block so that the catch block can
     * still report them. For SSP the reference is empty and the pair comes from the first leg, so
     * an SSP whose first leg is EUR/USD reports "EUR/USD" with an empty reference.
     */
    private TradeResult trade(TradeRequest request, TradeGuard guard) {
        Product product = request.isSsp() ? Product.SSP : request.getProduct();
        String responseRef = request.isSsp() ? "" : request.getClientRef();
        String ccyPair = request.isSsp() ? request.getSspLegs()[0].getCcyPair().getCode() :
            request.getCcyPair().getCode();

        try {
            // Without a guard, liquidity is taken with no quote check and no lock.
            if (guard == null) {
                log.info("Permitting trade on " + request.getClientQuoteId());
                useLiquidity(request);
            } else {
                // Holding the guard's lock keeps the canTrade check and the liquidity update
                // together, so no other thread using the same guard can run its own check or
                // update in between.
                synchronized (guard) {
                    // Only server-supplied rates are checked against the guard; any other rate
                    // type goes straight to taking liquidity.
                    if (request.getRateType() == RateType.SERVER_SUPPLIED) {
                        Price p = request.getPrice();
                        if (!guard.canTrade(p, request.getMarketSide())) {
                            log.info(
                                "Refusing to trade (related Quote traded) on " +
                                request.getClientQuoteId());
                            FormattedException ex = new FormattedException(ExceptionType.BUSINESS_NORMAL,
                                "The trade is rejected because current quote was invalidated by previous trades. An updated quote is sent to the listener.",
                                "fxapi.quotesAlreadyTraded", new String[] {});
                            // This rejection happens before liquidity is taken, so there is
                            // nothing to return.
                            return new FailedTradeResult(FxApi.TRADE_REJECTED,
                                p.getCcyPair().getCode(),
                                p.getProduct(), ex,
                                responseRef);
                        }
                    }
                    log.info("Permitting trade on " + request.getClientQuoteId());
                    useLiquidity(request);
                }
            }

            // Booking runs outside the guard's lock, so submissions themselves are not serialised.
            TradeResult result = bookTrade(request, product);

            // TRADE_REJECTED is a definite rejection, so the liquidity taken above is handed back. Any
            // other status keeps it.
            if (result.getStatus() == FxApi.TRADE_REJECTED) {
                unuseLiquidity(request);
            }

            return result;

        } catch (Exception e) {
            // Any exception from taking liquidity, submitting or returning liquidity lands here.
            // The exception may come after submission, so the outcome is reported as status
            // unknown needing attention, and the liquidity already taken is not returned.
            log.error("Failed to book " + product + " trade", e);
            String[] params = new String[] { responseRef };
            String description = "Failure during booking " + params[0] +
                ". Status unknown.";
            FormattedException ex = new FormattedException(
                ExceptionType.BUSINESS_REQUIRES_ATTENTION, description,
                "fxapi.tradeBookingUnknown", params);
            return new FailedTradeResult(FxApi.TRADE_STATUS_UNKNOWN,
                ccyPair, product, ex, responseRef);
        }
    }

    /**
     * Builds the SSP parent from the client quote and converts each leg parameter into its own
     * child request; any conversion exception propagates to bookSspTrade, which turns it into a
     * rejection.
     */
    private TradeRequest convertSspRequest(PriceQuote quote, String responseRef,
        String clientId, TradeRequestParameter[] sspLegs)
        throws Exception {
        // build client request from the client quote
        TradeRequestParameter prm = quote.createTradeRequestParameter("",
            "CLIENT_TRADE_REQUEST_TYPE", clientId);

        TradeRequest clientRequest = convertRequest(prm);
        // The quote parameter's client reference is empty, so convertRequest leaves the request
        // ref alone; it is set here so that a rejection reports the SSP's responseRef.
        clientRequest.setSsp(true);
        clientRequest.setRequestRef(responseRef);
        TradeRequest[] sspTrades = new TradeRequest[sspLegs.length];
        for (int i = 0; i < sspLegs.length; i++) {
            sspTrades[i] = convertRequest(sspLegs[i]);
        }
        clientRequest.setSspLegs(sspTrades);

        return clientRequest;
    }

    /**
     * Submits the trade request and turns the booking outcome into a result.
     */
    private TradeResult bookTrade(TradeRequest request, Product prod) {
        // Booked results become successful results built from the converted trade lites, one per
        // leg for SSP. Anything not booked becomes TRADE_REJECTED carrying the core booking
        // exception, which makes trade() return the liquidity.
        com.db.fxplus.coreserver.trading.TradeResult result = doTrade(request);

        if (result.isTradeBooked()) {
            // Check if this is SSP
            if (result.isSsp()) {
                // Build SSP trade
                com.db.fxplus.coreserver.trading.TradeResult[] children =
                    result.getSspLegs();
                // One converted trade per leg result, kept in the order the core server returned
                // them.
                Trade[] sspLegs = new Trade[children.length];
                for (int i = 0; i < children.length; i++) {
                    sspLegs[i] = TradeLiteToTradeConverter.convertTradeLite(children[i].
                        getTrade());
                }
                return new SuccessfulTradeResult(sspLegs);
            } else {
                // Turn tradeLite into trade
                Trade trade = TradeLiteToTradeConverter.convertTradeLite(result.getTrade());
                return new SuccessfulTradeResult(trade);
            }
        } else {
            // Uses the traded product's pair, taken from the first leg for SSP, rather than the
            // request-level pair used in trade().
            String ccyPair = request.isSsp() ? request.getSspLegs()[0].
                getTradedProduct().getPR().getCcyPair() : request.
                getTradedProduct().getPR().getCcyPair();
            BookingException ex = result.getBookingException();
            // For SSP this is the responseRef set in convertSspRequest; for a single trade it is
            // the client trade reference when that reference was non-empty.
            String responseRef = request.getRequestRef();
            return new FailedTradeResult(FxApi.TRADE_REJECTED,
                ccyPair, prod, ex, responseRef);
        }
    }

    /**
     * @param prm
     * @return TradeRequest
     */
    private TradeRequest convertRequest(TradeRequestParameter prm)
        throws Exception {
        // Only SPOT, OUTRIGHT and SWAP are built. Any other product, SSP included, throws
        // IllegalArgumentException, which the booking methods report as a rejection.
        TradeRequest request;
        if (prm.getProduct() == Product.SPOT) {
            request = createSpotTradeRequest(prm);
        } else if (prm.getProduct().equals(Product.OUTRIGHT)) {
            request = createOutrightTradeRequest(prm);
        } else if (prm.getProduct().equals(Product.SWAP)) {
            request = createSwapTradeRequest(prm);
        } else {
            throw new IllegalArgumentException("incorrect product type: " +
                prm.getProduct());
        }
        // An empty string means the trade is not on behalf of anyone; a non-empty value marks the
        // request as user-mediated and names the client it is for.
        if (!prm.getOnBehalfOf().equals("")) {
            request.notifyUserMediating(true);
            request.setOnBehalfOf(prm.getOnBehalfOf());
        }
        // With an empty reference, the request keeps whatever ref the factory gave it.
        if (!prm.getClientTradeReference().equals("")) {
            request.setRequestRef(prm.getClientTradeReference());
        }
        //Default partial flag to be false
        request.isPartialsPermitted(false);
        // Rate type, timestamp, bank price and client quote id are what trade() and doTrade read
        // later: the guard check, the quote id in the logs and the timestamps on the price.
        request.setRateType(prm.getRateType());
        request.setTimestamp(prm.getTimestamp());
        request.setPrice(prm.getBankPrice());
        request.setClientQuoteId(prm.getClientQuoteId());
        // For intervention trades, the spot and forward flags and stream ids are copied onto the
        // traded product; the cast relies on the factory returning a DefaultProductTraded.
        if (prm.isIntervention()) {
            DefaultProductTraded tradedProduct = (DefaultProductTraded) request.getTradedProduct();
            tradedProduct.setSpotPI(prm.isSpotFromPI());
            tradedProduct.setSpotPIStreamId(prm.getSpotPIStreamId());
            tradedProduct.setFwdPI(prm.isFwdFromPI());
            tradedProduct.setFwdPIStreamId(prm.getFwdPIStreamId());
        }
        request.setFboInstructions(prm.getFboInstructions());
        request.setComments(prm.getComments());
        return request;
    }

    /**
     * @param prm
     * @return TradeRequest
     */
    private TradeRequest createSwapTradeRequest(TradeRequestParameter prm)
        throws ParseException, ValidationException {
        // A swap passes near tenor and rate, then far tenor, rate and amount. The side character
        // depends on the dealt currency, and getLeftRight records whether the amount is in the
        // base or the quoted currency; tenors go through convertTenor, whose ParseException
        // propagates.
        return
            TradeRequestFactory.createSwapTradeRequest("STUB ID",
            prm.getSpotRate(), prm.getCurrencyPair().getCode(),
            prm.getBuySell().getCharBuySell(prm.getCurrency(),
            prm.getCurrencyPair()),
            getLeftRight(prm.getCurrencyPair(), prm.getCurrency()),
            prm.getAmount(), "FWD ID",
            convertTenor(prm.getTenor()),
            null,
            prm.getRate(),
            convertTenor(prm.getFarTenor()),
            null,
            prm.getFarRate(),
            prm.getFarAmount(),
            getUserId(), getClientId(), prm.getTradeType(),
            prm.isIntervention());
    }

    /**
     * @param prm
     * @return TradeRequest
     */
    private TradeRequest createOutrightTradeRequest(TradeRequestParameter prm)
        throws Exception, ParseException {
        // An outright carries one forward leg: tenor and rate after the spot rate, then the same
        // user, client, trade type and intervention values as the other products.
        return
            TradeRequestFactory.createOutrightTradeRequest("STUB ID",
            prm.getSpotRate(), prm.getCurrencyPair().getCode(),
            prm.getBuySell().getCharBuySell(prm.getCurrency(),
            prm.getCurrencyPair()),
            getLeftRight(prm.getCurrencyPair(), prm.getCurrency()),
            prm.getAmount(), "FWD ID",
            convertTenor(prm.getTenor()),
            null,
            prm.getRate(), getUserId(),
            getClientId(), prm.getTradeType(), prm.isIntervention(), null);
    }

    /**
     * @param prm
     * @return TradeRequest
     */
    private TradeRequest createSpotTradeRequest(TradeRequestParameter prm) {
        // A spot request needs no tenor, so it cannot raise a parse exception.
        return TradeRequestFactory.createSpotTradeRequest("STUB ID",
            prm.getSpotRate(), prm.getCurrencyPair().getCode(),
            prm.getBuySell().getCharBuySell(prm.getCurrency(),
            prm.getCurrencyPair()),
            getLeftRight(prm.getCurrencyPair(), prm.getCurrency()),
            prm.getAmount(), getUserId(), getClientId(),
            prm.getTradeType(), prm.isIntervention());
    }

    /**
     * Stamps both price objects with the same request time, submits synchronously, and for a
     * booked result records the round-trip time on the affirmation status. A request sent at 1000
     * ms that returns at 1250 ms records "250".
     */
    private com.db.fxplus.coreserver.trading.TradeResult doTrade(TradeRequest request) {
        log.debug("bookTrade request " + request);
        long requestedMillis = System.currentTimeMillis();
        request.getPrice().
            setClientTradeRequestedTimestamp(requestedMillis);
        request.getPriceTO().
            setPublishedByClientTimestamp(requestedMillis);

        com.db.fxplus.coreserver.trading.TradeResult tradeResult = tradeRequester._secure_submitRequest(request);

        // The elapsed time covers only the synchronous submit call.
        long elapsedMillis = System.currentTimeMillis() - requestedMillis;
        if (tradeResult.isTradeBooked()) {
            // record the booking round-trip time on each booked trade
            TradeLite trade = tradeResult.getTrade();
            log.debug("TradeBooker: Updating Affirmation Status ");

            // For SSP each leg trade gets the timing and the parent trade does not; for a single
            // trade the parent's own id is used.
            if (request.isSsp()) {
                com.db.fxplus.coreserver.trading.TradeResult[] sspTradeResults = tradeResult.getSspLegs();

                for (int i = 0; i < sspTradeResults.length; i++) {
                    com.db.fxplus.coreserver.trading.TradeResult sspTradeRes = sspTradeResults[i];
                    // update for ssp trade
                    tradeRequester._oneway_updateAffirmationStatus
                        (sspTradeRes.getTrade().getTradeId(), STATUS_MONITOR, String.valueOf(elapsedMillis));
                }
            } else {
                tradeRequester._oneway_updateAffirmationStatus(trade.getTradeId(), STATUS_MONITOR, String.valueOf(elapsedMillis));
            }
        }

        log.debug("bookTrade result " + tradeResult);

        return tradeResult;
    }

    /**
     * Returns 'L' or 'R' depending on whether the currency is the base or the
     * quoted one of the pair
     */
    public static char getLeftRight(CcyPair ccyPair, Ccy ccy) {
        // For EUR/USD, EUR gives 'L' and USD gives 'R'; GBP throws IllegalArgumentException, which
        // the request builders pass up as a conversion failure.
        char result;
        if (ccyPair.getBaseCcy().equals(ccy)) {
            result = 'L';
        } else {
            if (ccyPair.getQuotedCcy().equals(ccy)) {
                result = 'R';
            } else {
                throw new IllegalArgumentException(ccyPair + " does not have " + ccy);
            }
        }
        return result;
    }

    public static String convertTenor(Tenor tenor) throws ParseException {
        // Dated tenors have their ISO 8601 mnemonic converted to a maturity date and prefixed with
        // "UD1:"; every other tenor passes through unchanged, and a date that fails to parse
        // throws ParseException.
        if (tenor.isDate()) {
            return "UD1:" + FxApiUtilities.iso8601ToMaturityDate(tenor.getMnemonic());
        }

        return tenor.getMnemonic();
    }

    /**
     * The authenticator is looked up in the registry on every call, so each request uses the ids
     * current at that moment.
     */
    private static String getClientId() {
        return ((UserAuthenticator) Registry.getInstance().
            lookup("UserAuthenticator")).getClientId();
    }

    private static String getUserId() {
        return ((UserAuthenticator) Registry.getInstance().
            lookup("UserAuthenticator")).getUserId();
    }
}
