/*
 * Emulates trade booking by drawing a weighted random status for each request: an accepted draw
 * builds a booked Trade from the request, and the other draws return a FailedTradeResult with a
 * formatted error. bookTrade first takes the request's guard lock, if there is one. For
 * server-supplied rates it rejects a quote the guard says can no longer be traded, and it books
 * under that same lock. Successful trades take sequential ids from a shared static counter and
 * derive the missing base or quote amount from the request rate. They also report liquidity usage
 * to services looked up in the Registry. modifyTrade returns a result carrying a BookingException,
 * and acknowledgeTrade does nothing.
 */
package ratesapi.fx.common.services.tradebooker;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateType;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.abfx.cash.common.domain.trade.TradeState;
import com.db.abfx.cash.common.service.liquidity.FwdLiquidityUsage;
import com.db.abfx.cash.common.service.liquidity.SpotLiquidityUsage;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultModificationTradeResult;
import com.db.fxit.fxplusimpl.exception.FormattedException;
import com.db.fxplus.coreserver.trading.BookingException;
import com.db.fxplus.coreserver.trading.ModificationTradeResult;
import com.db.fxplus.entity.manager.StaticDataRepository;
import com.db.fxplus.exception.ExceptionType;
import com.db.fxplus.pricing.quote.CcyPairData;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;

import java.util.Date;

import ratesapi.fx.FxApi;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.FailedTradeResult;
import ratesapi.fx.common.FxApiUtilities;
import ratesapi.fx.common.PriceQuote;
import ratesapi.fx.common.SuccessfulTradeResult;
import ratesapi.fx.common.TradeGuard;
import ratesapi.fx.common.domain.SspLeg;
import ratesapi.fx.common.domain.TradeRequestParameter;
import ratesapi.fx.mock.Currency;
import ratesapi.fx.mock.WeightedRandom;

/**
 * Mock util that emulates booking, picking a success or failure status at random.
 * 
 */
public class TradeBookerMock implements TradeBooker {

	private final static Log log = LogFactory.getLog(TradeBookerMock.class);

	/**
	 * Shared by every instance and touched only inside the synchronized nextTradeId, so the first
	 * id issued in a JVM is MOCKTRADE-0.
	 */
	private static int nextTradeId = 0;

    /**
     * Index-aligned with STATUSES, so the index drawn by WeightedRandom selects the status; the
     * weights sum to 100.
     */
    private static final int[] STATUSES_WEIGHTS = {94, 5, 1};
    // success, trading disabled, system error
    private final static int[] STATUSES = {FxApi.TRADE_ACCEPTED, FxApi.TRADE_REJECTED, FxApi.TRADE_STATUS_UNKNOWN};	

    /**
     * One static instance, so every booker in the JVM draws from the same random sequence.
     */
    private final static Randoms randoms = new Randoms();

	public TradeResult bookTrade(TradeRequestParameter tradeRequest) {
		log.info("bookTrade request " + tradeRequest.format());
		if (log.isDebugEnabled()) {
			log.debug("bookTrade price " + tradeRequest.getBankPrice());
		}
		TradeGuard tradeGuard = tradeRequest.getGuard();
		if (tradeGuard != null) {
			// Holding the guard's monitor means the canTrade check and the booking below cannot
			// interleave with another booking that shares this guard.
			synchronized (tradeGuard) {
				// Only server-supplied rates are checked against the guard. A quote already traded
				// on this side is rejected with TRADE_REJECTED, the same status the random "trading
				// disabled" outcome uses.
				if (tradeRequest.getRateType()==RateType.SERVER_SUPPLIED){
					Price price = tradeRequest.getBankPrice();
					// The side is worked out from the client's buy/sell relative to the dealt
					// currency within the pair.
					final MarketSide marketSide = tradeRequest.getBuySell().getMarketSide(tradeRequest.getCurrency(),
							tradeRequest.getCurrencyPair());
					if (!tradeGuard.canTrade(price, marketSide)) {
						FormattedException e = new FormattedException(ExceptionType.BUSINESS_NORMAL,
								"The trade is rejected because current quote was invalidated by previous trades. An updated quote is sent to the listener.",
								"fxapi.quotesAlreadyTraded", new String[] {});
						// Pair code and product come from the checked bank price rather than from
						// the request.
						return new FailedTradeResult(FxApi.TRADE_REJECTED, price.getCcyPair().getCode(), price
								.getProduct(), e, tradeRequest.getClientTradeReference());
					}
				}
				// Booking stays inside the synchronized block, so it follows the guard check with
				// no gap.
				return bookTradeWithoutGuard(tradeRequest);
			}
		} else {
			return bookTradeWithoutGuard(tradeRequest);
		}
	}

	private TradeResult bookTradeWithoutGuard(TradeRequestParameter tradeRequest) {
		// Only TRADE_ACCEPTED builds a trade; TRADE_REJECTED and TRADE_STATUS_UNKNOWN both go to
		// failedTrade.
		int status = getRandoms().nextStatus();
		return (status == FxApi.TRADE_ACCEPTED) ? successfulTrade(tradeRequest) : failedTrade(status, tradeRequest);
	}

	public TradeResult bookSspTrade(String responseRef, String clientId, PriceQuote priceQuote, SspLeg[] legs) {
		int status = getRandoms().nextStatus();
        // The request is built from the quote itself, and there is no guard check, unlike
        // bookTrade.
        TradeRequestParameter tradeRequestParameter = priceQuote.createTradeRequestParameter("", "CLIENT_TRADE_REQUEST_TYPE", clientId);
		return (status == FxApi.TRADE_ACCEPTED) ? successfulTrade(tradeRequestParameter) : failedTrade(status,
				tradeRequestParameter);
	}

    /**
     * Always returns a result carrying a BookingException with tradeId as its single parameter; no
     * booked trade is looked up or changed.
     */
    public ModificationTradeResult modifyTrade(String tradeId, String exceptionMessage, double bankAmount, double nearClientAmount, double farClientAmount) {
        return new DefaultModificationTradeResult(tradeId,
                new BookingException(ExceptionType.BUSINESS_NORMAL,
                        "Not possible to modify mock trade",
                        "server.cannotFindTrade",
                        new String[] {tradeId}));
    }

    public void acknowledgeTrade(String tradeId) {
    }

    /**
     * Assumes the three Registry entries exist and have the cast types; a missing or mistyped
     * entry fails here before any trade is built.
     */
    private TradeResult successfulTrade(TradeRequestParameter tradeRequest) {
		Registry reg = Registry.getInstance();
		UserAuthenticator auth = (UserAuthenticator) reg.lookup("UserAuthenticator");
		SpotLiquidityUsage spotLiquidityUsage = (SpotLiquidityUsage) reg.lookup("SpotLiquidityUsage");
		FwdLiquidityUsage fwdLiquidityUsage = (FwdLiquidityUsage) reg.lookup("FwdLiquidityUsage");
		CcyPair ccyPair = tradeRequest.getCurrencyPair();

		Ccy tradeCcy = tradeRequest.getCurrency();
		// The currency that is not dealt; its decimals set the rounding of the amount derived from
		// the rate.
		Ccy other = (tradeCcy.equals(ccyPair.getBaseCcy())) ? ccyPair.getQuotedCcy() : ccyPair.getBaseCcy();

		int numberDigitsAfterDecimal = Currency.forName(other.getCode()).getDecimals();

		// Work out client buy/sell of tradeCcy
		final MarketSide clientBuySell = tradeRequest.getBuySell().getMarketSide(tradeCcy, ccyPair);

		double baseAmount;
		double quoteAmount;

		// With tradeCcy as base, for example amount 1000 at rate 1.2345 with a 2-decimal quoted
		// currency, gives quoteAmount 1234.45 rounded half-up from 1234.5; with tradeCcy as
		// quoted, 1000 at rate 1.25 gives baseAmount 800.
		if (ccyPair.getBaseCcy().equals(tradeCcy)) {
			baseAmount = tradeRequest.getAmount();
			quoteAmount = Utilities.roundHalfUp(baseAmount * tradeRequest.getRate(), numberDigitsAfterDecimal);
		} else {
			quoteAmount = tradeRequest.getAmount();
			baseAmount = Utilities.roundHalfUp(quoteAmount / tradeRequest.getRate(), numberDigitsAfterDecimal);
		}

		Trade trade = new Trade();
		trade.setState(TradeState.BOOKED);
		trade.setCcyPair(ccyPair);
		trade.setTradeCcy(tradeCcy);
		trade.setProduct(tradeRequest.getProduct());
		trade.setTradeId(nextTradeId());
		trade.setClientReference(tradeRequest.getClientTradeReference());
		trade.setTradeInputTime(new Date());
		trade.setDealerUserId(auth.getUserId());
		trade.setClientName(tradeRequest.getOnBehalfOf());
		trade.setClientId(tradeRequest.getOnBehalfOf());
		trade.setCounterpartyName(auth.getClientId());

		// common properties
		trade.setNearClientRate(tradeRequest.getRate());
		trade.setNearValueDate(FxApiUtilities.getTenorDate(ccyPair, tradeRequest.getTenor()));

		// For SPOT and OUTRIGHT, a client BID makes the bank long base and short quote; any other
		// side flips both signs.
		if (tradeRequest.getProduct().equals(Product.SPOT)) {
			trade.setBankNearLeftAmount(clientBuySell == MarketSide.BID ? baseAmount : -baseAmount);
			trade.setBankNearRightAmount(clientBuySell == MarketSide.BID ? -quoteAmount : quoteAmount);

		} else if (tradeRequest.getProduct().equals(Product.OUTRIGHT)) {
			trade.setBankNearLeftAmount(clientBuySell == MarketSide.BID ? baseAmount : -baseAmount);
			trade.setBankNearRightAmount(clientBuySell == MarketSide.BID ? -quoteAmount : quoteAmount);
			// Forward points are the outright rate minus the request's spot rate, scaled by
			// calculateSwapPoints.
			double swapPoints = calculateSwapPoints(ccyPair, tradeRequest.getSpotRate(), tradeRequest.getRate());
			trade.setForwardPoints(swapPoints);
		}

		else if (tradeRequest.getProduct().equals(Product.SWAP)) {
			// The near-leg signs here are the reverse of spot and outright, while the far leg
			// below uses the spot convention, so the two swap legs always run in opposite
			// directions.
			trade.setBankNearLeftAmount(clientBuySell == MarketSide.BID ? -baseAmount : baseAmount);
			trade.setBankNearRightAmount(clientBuySell == MarketSide.BID ? quoteAmount : -quoteAmount);
			double farClientRate = tradeRequest.getFarRate();
			double nearClientRate = tradeRequest.getRate();
			double farbaseAmount;
			double farquoteAmount;
			// Far amounts use the same base/quote rule and rounding as the near leg, but with the
			// far amount and far rate.
			if (ccyPair.getBaseCcy().equals(tradeCcy)) {
				farbaseAmount = tradeRequest.getFarAmount();
				farquoteAmount = Utilities.roundHalfUp(farbaseAmount * farClientRate, numberDigitsAfterDecimal);
			} else {
				farquoteAmount = tradeRequest.getFarAmount();
				farbaseAmount = Utilities.roundHalfUp(farquoteAmount / farClientRate, numberDigitsAfterDecimal);
			}
			trade.setBankFarLeftAmount(clientBuySell == MarketSide.BID ? farbaseAmount : -farbaseAmount);
			trade.setBankFarRightAmount(clientBuySell == MarketSide.BID ? -farquoteAmount : farquoteAmount);
			trade.setFarClientRate(farClientRate);
			trade.setFarValueDate(FxApiUtilities.getTenorDate(ccyPair, tradeRequest.getFarTenor()));

			// Swap points measure far rate minus near rate, not minus the spot rate.
			trade.setSwapPoints(calculateSwapPoints(ccyPair, nearClientRate, farClientRate));

		} else {
			// Unchecked, so for any other product this propagates out of bookTrade instead of
			// becoming a FailedTradeResult.
			throw new IllegalArgumentException("Unsupported product class: " + tradeRequest.getProduct());
		}
		// Called only after the trade is fully populated; both the spot and the forward usage
		// services receive every booked trade, whatever its product.
		spotLiquidityUsage.useLiquidity(auth.getClientPK(), trade, true);
		fwdLiquidityUsage.useLiquidity(auth.getClientPK(), trade, true);
		return new SuccessfulTradeResult(trade);
	}

	/**
	 * Maps the drawn status to the error key, severity and message parameters; the status itself
	 * is passed unchanged into the result.
	 */
	private TradeResult failedTrade(int status, TradeRequestParameter tradeRequest) {
		ExceptionType errorMessageSeverity;
		String errorMessage;
		String errorMessageKey;
		String clientTradeReference = tradeRequest.getClientTradeReference();
		String ccyPairCode = tradeRequest.getCurrencyPair().getCode();
		String[] parameters;
		Product product = tradeRequest.getProduct();

		// Any status other than TRADE_REJECTED is reported as a system error with unknown status.
		if (status == FxApi.TRADE_REJECTED) {
			parameters = new String[] { product.getName() };
			errorMessageKey = TradeResult.TRADING_DISABLED;
			errorMessageSeverity = ExceptionType.BUSINESS_NORMAL;
			errorMessage = parameters[0] + " Trading is currently not available.";
		} else{
			parameters = new String[] { clientTradeReference };
			errorMessageKey = TradeResult.SYSTEM_ERROR;
			errorMessageSeverity = ExceptionType.BUSINESS_REQUIRES_ATTENTION;
			errorMessage = "Failure during booking of " + parameters[0] + ". Status unknown.";
		}
		FormattedException ex = new FormattedException(errorMessageSeverity, errorMessage, errorMessageKey, parameters);
		return new FailedTradeResult(status, ccyPairCode, product, ex, clientTradeReference);
	}

    private double calculateSwapPoints(CcyPair ccyPair, double spotRate, double fwdRate) {
        StaticDataRepository staticData = (StaticDataRepository) Registry.getInstance().lookup("fxapi/StaticData");
        CcyPairData data = staticData.getCcyPairData(ccyPair.getCode());

        int tickSize = data.getForwardPointsTickSize();
        // For example, spot 1.2000, forward 1.2025 and tickSize 4 give 0.0025 * 10^4 = 25. The
        // rounding to forwardPointsDecimals also absorbs floating-point error such as 24.9999999.
        double swapPoints = (fwdRate - spotRate) * Math.pow(10, tickSize);
        return Utilities.roundHalfUp(swapPoints, data.getForwardPointsDecimals());
    }

	/**
	 * Static and synchronized, so concurrent bookings in any instance never read the same counter
	 * value.
	 */
	private static synchronized String nextTradeId() {
		return "MOCKTRADE-" + (nextTradeId++);
	}

	private static Randoms getRandoms() {
		return randoms;
	}

    private static class Randoms {

		private WeightedRandom randomStatusesIndexes;

        Randoms() {
            this.randomStatusesIndexes = new WeightedRandom(0, STATUSES_WEIGHTS);
        }

        int nextStatus() {
            // Relies on nextInt returning an index within STATUSES, whose length matches
            // STATUSES_WEIGHTS.
            return STATUSES[randomStatusesIndexes.nextInt()];
        }
    }

}
