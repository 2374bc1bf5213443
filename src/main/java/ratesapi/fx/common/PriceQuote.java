/*
 * Wraps one bank Price for a single market side and exposes it as a client quote. The read
 * accessors take spot, near and far rates, points, amounts, dates and tenors from the leg that
 * matches the product (spot, outright or swap). They fall back to 0 or an empty string once the
 * price is invalid. The constructor builds a unique id and marks the price invalid when a leg
 * quotes bid above ask. A client rate set through setClientRate overrides the sales rate and
 * switches the rate type, and both feed the TradeRequestParameter built for booking. The public
 * trade overloads all end in one private method that books through the registry's TradeBooker and,
 * for intervention subscriptions, marks and unsubscribes the subscription.
 */
package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateType;
import com.db.abfx.cash.common.domain.trade.FboInstruction;
import com.db.abfx.cash.common.service.rounder.PriceRounder;
import com.db.fxit.fxplusimpl.exception.FormattedException;
import com.db.fxplus.exception.ExceptionType;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Stringifier;
import com.db.tradingplus.common.util.Utilities;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.TradeResult;
import ratesapi.fx.common.domain.TradeRequestParameter;
import ratesapi.fx.common.services.idgenerator.IdGenerator;
import ratesapi.fx.common.services.ratesubscriber.RateSubscriber;
import ratesapi.fx.common.services.tradebooker.TradeBooker;
import ratesapi.fx.ext.XQuote;

public class PriceQuote implements Quote, XQuote
{

	private static final Log log = LogFactory.getLog(PriceQuote.class);

	/**
	 * Held by reference from the constructor; validateRates and setClientRate write into it, so
	 * their changes show through every accessor.
	 */
	private Price price;
	/**
	 * Side this quote trades; every side-dependent lookup starts from it, inverted for some legs.
	 */
	private MarketSide marketSide;
	private String id;
	/**
	 * Starts as server supplied; setClientRate switches it to client supplied, and
	 * createTradeRequestParameter forwards it.
	 */
	private RateType rateType = RateType.SERVER_SUPPLIED;
	private final TradeGuard guard;
	/**
	 * Subscription the quote came from; isCustom decides intervention handling, and trade marks
	 * and unsubscribes it.
	 */
	private RateSubscription rateSubscription;
	private final String quotesId;

	public PriceQuote(Price price, MarketSide marketSide, TradeGuard guard, RateSubscription subscription, String quotesId)
	{
		this.guard = guard;
		IdGenerator generator = (IdGenerator) Registry.getInstance().lookup("IdGenerator");
		this.price = price;
		this.marketSide = marketSide;
		// The id joins ccy pair, side, product and a generated id with hyphens, so quotes on the
		// same pair and side differ as long as the generator yields distinct ids.
		this.id = new StringBuffer().append(price.getCcyPair()).append("-").append(marketSide).append("-").append(price.getProduct()).append("-").append(generator.generateId()).toString();
		this.rateSubscription = subscription;
		this.quotesId = quotesId;
		// Runs last because it reads price, which must already be assigned.
		validateRates();
	}

	/**
	 * Marks an already valid price invalid when a leg's bid sales spot compares above its ask; for
	 * a swap the near leg is checked first and the far leg only if the near passed. Example: bid
	 * 1.1052 against ask 1.1050 compares greater than zero and invalidates the price.
	 */
	private void validateRates()
	{
		if (price.isValid())
		{
			if (isSpot())
			{
				if (Utilities.compare(
						price.getSpotLeg().getSalesSpot(MarketSide.BID),
						price.getSpotLeg().getSalesSpot(MarketSide.ASK)) > 0)
				{
					price.setInvalid("Bid is greater than ask");
				}
			}
			else if (isOutright())
			{
				if (Utilities.compare(
						price.getOutrightLeg().getSalesSpot(MarketSide.BID),
						price.getOutrightLeg().getSalesSpot(MarketSide.ASK)) > 0)
				{
					price.setInvalid("Bid is greater than ask");
				}
			}
			else if (isSwap())
			{
				if (Utilities.compare(
						price.getNearSwapLeg().getSalesSpot(MarketSide.BID),
						price.getNearSwapLeg().getSalesSpot(MarketSide.ASK)) > 0)
				{
					price.setInvalid("Bid is greater than ask");
				}
				else if (Utilities.compare(
						price.getFarSwapLeg().getSalesSpot(MarketSide.BID),
						price.getFarSwapLeg().getSalesSpot(MarketSide.ASK)) > 0)
				{
					price.setInvalid("Bid is greater than ask");
				}
			}
		}
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Intervention means the subscription is custom; this switches on the stream flags in the
	 * trade request and the unsubscribe after a trade.
	 */
	public boolean isIntervention()
	{
		return rateSubscription.isCustom();
	}

	public boolean isSpot()
	{
		return price.getProduct() == Product.SPOT;
	}

	public boolean isOutright()
	{
		return price.getProduct() == Product.OUTRIGHT;
	}

	public boolean isSwap()
	{
		return price.getProduct() == Product.SWAP;
	}

	public boolean isValid()
	{
		return price.isValid();
	}

	public String getBuySell()
	{
		return BuySell.valueOf(marketSide, price.getAmountCcy(), price.getCcyPair()).getName();
	}

	public boolean isTradable()
	{
		return price.isValid() && price.isTradable(marketSide);
	}

	public String getTradingCurrency()
	{
		return price.getAmountCcy().getCode();
	}

	/**
	 * Returns near spot rate or if there is no spot product, the spot rate component of a forward
	 * or swap.
	 */
	public double getSpotRate()
	{
		// Invalid prices yield 0 here and in every numeric getter below, and an empty string in
		// the date and tenor getters.
		if (!price.isValid())
		{
			return 0;
		}

		// A leg flagged as using the opposite spot side reads the other side, so an ASK quote
		// reads the BID spot; the override check then uses that same side.
		MarketSide side = (price.getSpotLeg().isUsingOppositeSpotSide()
				? marketSide.invert()
				: marketSide);

		if (price.isRateOverridden(side))
		{
			return price.getOverriddenSpotRate(side);
		}
		else
		{
			return price.getSpotLeg().getSalesSpot(side);
		}
	}

	public String getSpotDate()
	{
		if (!price.isValid())
		{
			return "";
		}

		return FxApiUtilities.dateToIso8601(
				price.getSpotLeg().getValueDate().getDate()
		);
	}

	public String getNearTenor()
	{
		if (!price.isValid())
		{
			return "";
		}

		// Any product other than spot or outright is taken to be a swap and uses its near leg.
		PriceLeg leg;
		if (price.getProduct() == Product.SPOT)
		{
			leg = price.getSpotLeg();
		}
		else if (price.getProduct() == Product.OUTRIGHT)
		{
			leg = price.getOutrightLeg();
		}
		else
		{
			leg = price.getNearSwapLeg();
		}

		// Without a specified tenor, the near value date in ISO 8601 form is returned instead.
		return leg.isTenorSpecified()
			   ? leg.getTenor()
			   : getNearDate();
	}

	public String getNearDate()
	{
		if (!price.isValid())
		{
			return "";
		}

		FinDate date = null;

		if (price.getProduct() == Product.SPOT)
		{
			date = price.getSpotLeg().getValueDate();
		}
		else if (price.getProduct() == Product.OUTRIGHT)
		{
			date = price.getOutrightLeg().getValueDate();
		}
		else
		{
			date = price.getNearSwapLeg().getValueDate();
		}

		return FxApiUtilities.dateToIso8601(date.getDate());
	}

	public double getNearRate()
	{
		if (!price.isValid())
		{
			return 0;
		}

		// A client rate set by setClientRate wins over every product-specific rate.
		if (price.isRateOverridden(marketSide))
		{
			return price.getOverriddenClientRate(marketSide);
		}
		else if (price.getProduct() == Product.SPOT)
		{
			return price.getSpotLeg().getSalesSpot(marketSide);
		}
		else if (price.getProduct() == Product.OUTRIGHT)
		{
			return price.getOutrightLeg().getSalesOutright(marketSide);
		}
		else // product is swap
		{
			// Swap near rate is the near leg's spot on the possibly inverted side, plus the near
			// swap points taken from the side opposite this quote.
			MarketSide side = (price.getNearSwapLeg().isUsingOppositeSpotSide()
					? marketSide.invert()
					: marketSide);

			return price.getNearSwapLeg().getSalesSpot(side) +
					price.getNearSwapLeg().getSalesSwapPoints(marketSide.invert());
		}
	}

	public double getNearForwardPoints()
	{
		if (!price.isValid())
		{
			return 0;
		}

		if (price.isRateOverridden(marketSide))
		{
			// An overridden price returns its overridden swap points, scaled like the leg points
			// below.
			return scalePoints(price.getOverriddenSwapPoints(marketSide));
		}
		else if (price.getProduct() == Product.SPOT)
		{
			return 0;
		}
		else if (price.getProduct() == Product.OUTRIGHT)
		{
			return scalePoints(price.getOutrightLeg().getSalesSwapPoints(marketSide));
		}
		else if (price.getProduct() == Product.SWAP)
		{
			// Swap near points come from the opposite side, matching getNearRate.
			return scalePoints(price.getNearSwapLeg().getSalesSwapPoints(marketSide.invert()));
		}
		else
		{
			// Reached only for a product outside spot, outright and swap.
			throw new RuntimeException("Unknown product " + price.getProduct());
		}
	}

	/**
	 * Divides raw points by the price's forward pip factor; for example 0.0012 with a factor of
	 * 0.0001 gives 12.
	 */
	private double scalePoints(double rawPoints)
	{
		return rawPoints / price.getFwdPipFactor();
	}

	public double getNearAmount()
	{
		if (!price.isValid())
		{
			return 0;
		}

		if (price.getProduct() == Product.SPOT)
		{
			return price.getSpotLeg().getAmount();
		}
		else if (price.getProduct() == Product.OUTRIGHT)
		{
			return price.getOutrightLeg().getAmount();
		}
		else if (price.getProduct() == Product.SWAP)
		{
			return price.getNearSwapLeg().getAmount();
		}
		else
		{
			throw new RuntimeException("Unknown product " + price.getProduct());
		}
	}

	public String getFarTenor()
	{
		if (!price.isValid())
		{
			return "";
		}

		// Only swaps have a far leg, so every other product yields an empty tenor.
		if (price.getProduct() != Product.SWAP)
		{
			return "";
		}

		return price.getFarSwapLeg().isTenorSpecified()
			   ? price.getFarSwapLeg().getTenor()
			   : getFarDate();
	}

	public String getFarDate()
	{
		if (!price.isValid())
		{
			return "";
		}

		return (price.getProduct() == Product.SWAP)
			   ? FxApiUtilities.dateToIso8601(price.getFarSwapLeg().getValueDate().getDate())
			   : "";
	}

	public double getFarRate()
	{
		if (!price.isValid())
		{
			return 0;
		}

		if (price.getProduct() == Product.SWAP)
		{
			// When the far value date falls before spot, the far points are read from the opposite
			// side; the far leg's spot is then added on its own possibly inverted side.
			boolean swapInvert = price.getFarSwapLeg().getValueDate().before(
					price.getSpotLeg().getValueDate());

			double farRate =
					price.getFarSwapLeg().getSalesSwapPoints(
							swapInvert ? marketSide.invert() : marketSide);
			MarketSide side = (price.getFarSwapLeg().isUsingOppositeSpotSide()
					? marketSide.invert()
					: marketSide);

			farRate = farRate +
					price.getFarSwapLeg().getSalesSpot(side);
			return farRate;
		}
		else
		{
			return 0;
		}
	}

	public double getFarAmount()
	{
		if (!price.isValid())
		{
			return 0;
		}

		if (price.getProduct() == Product.SWAP)
		{
			return price.getFarSwapLeg().getAmount();
		}
		else
		{
			// Unlike the other far getters, a valid non-swap price throws here instead of
			// returning 0.
			throw new RuntimeException("Far amount is available only for SWAP products");
		}
	}

	public double getFarForwardPoints()
	{
		if (!price.isValid())
		{
			return 0;
		}

		if (price.getProduct() == Product.SWAP)
		{
			// Same side inversion as getFarRate, so far points and far rate stay consistent.
			boolean swapInvert = price.getFarSwapLeg().getValueDate().before(
					price.getSpotLeg().getValueDate());

			return scalePoints(price.getFarSwapLeg().getSalesSwapPoints(
					swapInvert ? marketSide.invert() : marketSide));
		}
		else
		{
			return 0;
		}

	}

	public double getSwapPoints()
	{
		if (!price.isValid())
		{
			return 0;
		}

		if (price.getProduct() == Product.SWAP)
		{
			// Swap points come from the price itself, not from the legs, scaled like the other
			// points.
			return scalePoints(price.getSwapPoints(marketSide));
		}
		else
		{
			return 0;
		}
	}

	/**
	 * All trade entry points and setClientRate are synchronized on this quote, so a rate override
	 * cannot interleave with a booking on the same instance.
	 */
	public synchronized TradeResult tradeWithComments(String tradeRefNo, String comments)
	{
		// Passes null FBO instructions and the given comments; the client id then comes from the
		// price's client key.
		return trade(tradeRefNo, "CLIENT_TRADE_REQUEST_TYPE", null, comments);
	}

	public synchronized TradeResult trade(String tradeRefNo)
	{
		return trade(tradeRefNo, "CLIENT_TRADE_REQUEST_TYPE");
	}

	public synchronized TradeResult tradeOnBehalf(String tradeRefNo, String clientId)
	{
		log.info(new StringBuffer().append("Excecuting trade ").append(tradeRefNo).append("  on behalf of ").append(clientId).toString());
		// Only path that passes an explicit client id; getOnBehalfOf blanks it when it matches the
		// logged-in client.
		return trade(tradeRefNo, "CLIENT_TRADE_REQUEST_TYPE", clientId, null, "");
	}

	public synchronized TradeResult trade(String tradeRefNo, String tradeType)
	{
		return trade(tradeRefNo, tradeType, null, "");
	}

	public synchronized TradeResult tradeFbo(String tradeRefNo,
											 FboInstruction[] fboInstructions)
	{
		return trade(tradeRefNo, "CLIENT_TRADE_REQUEST_TYPE", price.getClientPK().getClientId(),
				fboInstructions, "");
	}

	public synchronized TradeResult trade(String tradeRefNo,
											 String tradeType,
											 FboInstruction[] fboInstructions, String comments)
	{
		return trade(tradeRefNo, tradeType, price.getClientPK().getClientId(),
				fboInstructions, comments);
	}

	private synchronized TradeResult trade(String tradeRefNo,
										   String tradeType,
										   String clientId,
										   FboInstruction[] fboInstructions, String comments)
	{
		// An untradable quote returns a rejected result without booking and leaves the
		// subscription untouched.
		if (!isTradable())
		{
			String[] logParams = { tradeRefNo };
			String descriptionStr = "Quote is not tradable (for client reference " + logParams[ 0 ] + ")";
			FormattedException ex = new FormattedException(ExceptionType.BUSINESS_NORMAL,
					descriptionStr, TradeResult.TRADING_DISABLED,
					logParams);
			return new FailedTradeResult(FxApi.TRADE_REJECTED, price.getCcyPair().getCode(),
					price.getProduct(), ex, tradeRefNo);
		}
		log.info("Trading on Quote: " + toString());
		TradeRequestParameter param = createTradeRequestParameter(tradeRefNo, tradeType, clientId);
		param.setFboInstructions(fboInstructions);
		// Null or empty comments leave the parameter's comments unset.
		if (null != comments && !"".equals(comments))
		{
			param.setComments(comments);
		}
		TradeBooker booker = (TradeBooker) Registry.getInstance().lookup("TradeBooker");
		log.info("Sending trade request with date = " + param.getBankPrice().getSpotLeg().getValueDate());
		// Booking happens before any subscription change, so the status checked below is this
		// trade's.
		TradeResult result = booker.bookTrade(param);
		// The subscription is unsubscribed after every intervention trade attempt, whatever its
		// status; only TRADE_ACCEPTED marks it and its contributing subscriptions traded.
		if (isIntervention())
		{
			// the trade was booked
			if (result.getStatus() == FxApi.TRADE_ACCEPTED)
			{
				rateSubscription.setTraded(true);
				if (rateSubscription.isSsp())
				{
					// trading on ssp: mark all the contributing subscriptions
					if (null != rateSubscription.getSspRateSubscriptions())
					{
						RateSubscription[] subscriptions = rateSubscription.getSspRateSubscriptions();
						for (int i = 0; i < subscriptions.length; i++)
						{
							subscriptions[ i ].setTraded(true);
						}
					}
				}
			}
			RateSubscriber subscriber = (RateSubscriber) Registry.getInstance().lookup("RateSubscriber");
			subscriber.unsubscribe(rateSubscription.getId());
		}
		return result;
	}

	public synchronized void setClientRate(double clientRate) throws FxApiException
	{
		if (!price.isValid())
		{
			return;
		}
		PriceRounder priceRounder = (PriceRounder) Registry.getInstance().lookup("PriceRounder");
		// Spot products round with the spot rounding, all others with the outright rounding.
		double rounding = price.getProduct() == Product.SPOT ? price.getSpotRounding() : price.getOutrightRounding();
		// Bids go through roundDown and asks through roundUp; any other side throws before
		// rateType changes.
		if (marketSide == MarketSide.BID)
		{
			price.setOverriddenClientRate(priceRounder.roundDown(clientRate, rounding), marketSide);
		}
		else if (marketSide == MarketSide.ASK)
		{
			price.setOverriddenClientRate(priceRounder.roundUp(clientRate, rounding), marketSide);
		}
		else
		{
			throw new RuntimeException("Market Side " + marketSide + " is not supported");
		}

		// Set only after the override succeeds, so a throw leaves the rate type as it was.
		rateType = RateType.CLIENT_SUPPLIED;
	}

	/**
	 * Fills the request from this quote's id, side, currencies, product and getSpotRate, then sets
	 * tenor, amount and rate per product; the price object itself travels as the bank price.
	 */
	public TradeRequestParameter createTradeRequestParameter(String tradeRefNo, String tradeType, String clientId)
	{
		TradeRequestParameter parameter = new TradeRequestParameter();
		parameter.setClientQuoteId(id);
		parameter.setBuySell(BuySell.valueOf(marketSide, price.getAmountCcy(), price.getCcyPair()));
		parameter.setClientTradeReference(tradeRefNo);
		parameter.setCurrency(price.getAmountCcy());
		parameter.setCurrencyPair(price.getCcyPair());
		parameter.setOnBehalfOf(getOnBehalfOf(clientId));
		parameter.setProduct(price.getProduct());
		parameter.setSpotRate(getSpotRate());
		parameter.setRateType(rateType);
		parameter.setBankPrice(price);
		parameter.setTradeType(tradeType);
		parameter.setIntervention(isIntervention());

		if (isIntervention())
		{
			// For intervention, the spot and the forward part are each flagged as coming from
			// their price stream only when that part is subscribed and not autopriced, and their
			// stream id is passed along.
			if (rateSubscription.isSpotPartSubscribed() && !rateSubscription.isSpotAutopriced())
			{
				parameter.setSpotFromPI(true);
				parameter.setSpotPIStreamId(rateSubscription.getSpotPartSubscriptionId());
			}

			if (rateSubscription.isFwdPartSubscribed() && !rateSubscription.isFwdAutopriced())
			{
				parameter.setFwdFromPI(true);
				parameter.setFwdPIStreamId(rateSubscription.getFwdPartSubscriptionId());
			}
		}

		// near leg
		if (price.getProduct() == Product.SPOT)
		{
			parameter.setTenor(Tenor.SPOT);
			parameter.setAmount(price.getSpotLeg().getAmount());
			if (price.isRateOverridden(marketSide))
			{
				parameter.setRate(price.getOverriddenClientRate(marketSide));
			}
			else
			{
				parameter.setRate(price.getSpotLeg().getSalesSpot(marketSide));
			}
		}
		else if (price.getProduct() == Product.OUTRIGHT)
		{
			// Tenor comes from the leg's specified tenor if any, otherwise it is derived from the
			// leg's value date.
			parameter.setTenor(
					price.getOutrightLeg().isTenorSpecified() ? Tenor.valueOf(
							price.getOutrightLeg().getTenor()) : Tenor.valueOf(
							price.getOutrightLeg().getValueDate()));
			parameter.setAmount(price.getOutrightLeg().getAmount());
			if (price.isRateOverridden(marketSide))
			{
				parameter.setRate(price.getOverriddenClientRate(marketSide));
			}
			else
			{
				parameter.setRate(price.getOutrightLeg().getSalesOutright(marketSide));
			}
		}
		else if (price.getProduct() == Product.SWAP)
		{
			parameter.setTenor(
					price.getNearSwapLeg().isTenorSpecified() ? Tenor.valueOf(
							price.getNearSwapLeg().getTenor()) : Tenor.valueOf(
							price.getNearSwapLeg().getValueDate()));

			// near leg details
			parameter.setAmount(price.getNearSwapLeg().getAmount());
			// Swap legs send their sales outright rates directly; the client-rate override is
			// consulted only for spot and outright.
			parameter.setRate(price.getNearSwapLeg().getSalesOutright(marketSide));

			// far leg details
			parameter.setFarTenor(
					price.getFarSwapLeg().isTenorSpecified() ? Tenor.valueOf(
							price.getFarSwapLeg().getTenor()) : Tenor.valueOf(
							price.getFarSwapLeg().getValueDate()));
			parameter.setFarAmount(price.getFarSwapLeg().getAmount());
			parameter.setFarRate(price.getFarSwapLeg().getSalesOutright(marketSide));
		}
		parameter.setGuard(guard);
		return parameter;
	}

	private static String getOnBehalfOf(String clientId)
	{
		UserAuthenticator userAuthenticator = (UserAuthenticator) Registry.getInstance().lookup("UserAuthenticator");
		String ownClientID = userAuthenticator.getClientId();
		// Trading for one's own client id yields an empty on-behalf value.
		if (clientId.equals(ownClientID))
		{
			clientId = "";
		}
		return clientId;
	}

	/**
	 * True when the near value date equals or follows the far one, and false for an invalid price;
	 * it reads both swap legs.
	 */
	public boolean isNearDateNotBeforeFar()
	{
		return price.isValid() &&
				!price.getNearSwapLeg().getValueDate().before(price.getFarSwapLeg().getValueDate());
	}

	public String toString()
	{
		Stringifier stringifier = new Stringifier(this);
		stringifier.add("id", id);
		stringifier.add("quotesId", quotesId);
		stringifier.add("isValid", isValid());
		stringifier.add("isTradable", isTradable());
		stringifier.add("intervention", isIntervention());
		stringifier.add("subscriptionId", rateSubscription.getId());
		stringifier.add("guard", guard);
		// Price details are added only for a valid price, and far and swap fields only for swaps,
		// because getFarAmount throws for other products.
		if (isValid())
		{
			stringifier.add("isTradable", isTradable());
			stringifier.add("tradingCurrency", getTradingCurrency());
			stringifier.add("buySell", getBuySell());
			stringifier.add("spotRate", getSpotRate());
			stringifier.add("spotDate", getSpotDate());
			stringifier.add("nearAmount", getNearAmount());
			stringifier.add("nearRate", getNearRate());
			stringifier.add("nearForwardPoints", getNearForwardPoints());
			stringifier.add("nearTenor", getNearTenor());
			stringifier.add("nearDate", getNearDate());
			if (isSwap())
			{
				stringifier.add("farAmount", getFarAmount());
				stringifier.add("farRate", getFarRate());
				stringifier.add("farForwardPoints", getFarForwardPoints());
				stringifier.add("farTenor", getFarTenor());
				stringifier.add("farDate", getFarDate());
				stringifier.add("swapPoints", getSwapPoints());
			}
		}
		return stringifier.toString();
	}

}
