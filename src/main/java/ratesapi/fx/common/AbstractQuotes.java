package ratesapi.fx.common;

import com.db.tradingplus.common.domain.MarketSide;

import java.text.DecimalFormat;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;
import ratesapi.fx.mock.TradeGuardMock;

/**
 * Handles common functionality of quotes classes.
 *
 */
public abstract class AbstractQuotes implements Quotes
{
	private static final DecimalFormat ZERO_DPS = FxApiUtilities.placesFormat(0);

	protected final QuotesCommonDetails quotesDetails;
	protected final TradeGuard guard;

	protected AbstractQuotes(QuotesCommonDetails quotesDetails)
	{
		this.quotesDetails = quotesDetails;

		// The guard receives this before any subclass constructor body has run, so subclass fields
		// are still unset at that moment.
		this.guard = new TradeGuardMock(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId()
	{
		return this.quotesDetails.getId();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCurrencyPair()
	{
		return this.quotesDetails.getCurrencyPair();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSpotPriceDecimals()
	{
		return this.quotesDetails.getSpotPriceDecimals();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSpotTickSize()
	{
		return quotesDetails.getSpotTickSize();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getForwardPointsDecimals()
	{
		return this.quotesDetails.getForwardPointsDecimals();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getForwardPointsTickSize()
	{
		return this.quotesDetails.getForwardPointsTickSize();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getOutrightPriceDecimals()
	{
		return this.quotesDetails.getOutrightPriceDecimals();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCurrencyDecimals(String currency)
	{
		// Only three-letter codes are looked up; a null code throws NullPointerException here.
		if (currency.length() != 3) throw new IllegalArgumentException();

		// The code is matched against the start and end of the pair, so for "EURUSD" EUR gives the
		// left decimals and USD the right. The left side is checked first.
		if (this.getCurrencyPair().startsWith(currency))
		{
			return this.quotesDetails.getLeftCurrencyDecimals();
		}
		else if (this.getCurrencyPair().endsWith(currency))
		{
			return this.quotesDetails.getRightCurrencyDecimals();
		}
		// A code that is neither side of the pair is rejected.
		throw new IllegalArgumentException();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getSubscriptionId()
	{
		return this.quotesDetails.getSubscriptionId();
	}

	/**
	 * Validate that the near tenor is the one charged for the subscription.
	 * @param tenorName Tenor name
	 * @return Tenor that scored a hit
	 * @throws FxApiException Tenor does not match subscription
	 */
	protected Tenor validateTenor(String tenorName) throws FxApiException
	{
		Tenor tenor;

		try
		{
			tenor = Tenor.valueOf(tenorName);
		}
		catch (IllegalArgumentException e)
		{
			// Unknown tenor names and disallowed tenors raise the same message and key.
			throw new FxApiException("Near tenor is not valid.", "server.nearTenorNotValid", new String[0]);
		}
		Tenor nearTenor = this.quotesDetails.getRequest().getNearTenor();
		// SPOT is always accepted, and any tenor is accepted when the subscription names no near
		// tenor.
		if (nearTenor != Tenor.UNSPECIFIED && tenor != nearTenor && tenor != Tenor.SPOT)
		{
			throw new FxApiException("Near tenor is not valid.", "server.nearTenorNotValid", new String[0]);
		}
		return tenor;
	}
	
	/**
	 * Validate that the amount is the amount charged for the subscription, or the subscription is an RFDS - in which case any amount is valid
	 * @param currency The currency of the supplied amount
	 * @param amount Requested amount
	 * @throws FxApiException The supplied amount is outside the limits defined
	 */
	protected void validateAmount(String currency, double amount) throws FxApiException
	{
		SubscriptionRequest request = this.quotesDetails.getRequest();
		// RFDS subscriptions accept any non-negative amount, zero included.
		if (request.isRfds())
		{
			if (amount < 0.0)
			{
				rejectAmount(currency, amount);
			}
		}
		else
		{
			// Other subscriptions need exactly the subscribed near amount, compared as plain
			// doubles, and the same currency string, case included.
			if (amount != request.getNearAmount() || !currency.equals(request.getCurrency()))
			{
				rejectAmount(currency, amount);
			}
		}
	}

	/**
	 * Throw an exception when the amount and currency are rejected.
	 * @param currency Currency of the amount
	 * @param amount Rejected amount
	 * @throws FxApiException When the amount and currency are rejected
	 */
	protected void rejectAmount(String currency, double amount) throws FxApiException
	{
		// The amount is formatted with no decimal places for both the message and the parameters.
		String[] params;
		// The shared DecimalFormat is not thread-safe, so each use synchronizes on it.
		synchronized (ZERO_DPS)
		{
			params = new String[] { currency, ZERO_DPS.format(amount) };
		}
		String message = new StringBuffer().append("Cannot quote for amount:").append(params[0]).append(params[1]).toString();
		throw new FxApiException(message, "fxapi.cannotQuoteForAmount",params);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Quote getClientQuote(String currency, String tenor, String id, double amount, double rate) throws FxApiException
	{
		// Client quotes are served only for RFDS subscriptions.
		if (!this.quotesDetails.getRequest().isRfds())
		{
			String[] params = { currency, id, tenor, String.valueOf(amount) };
			throw new FxApiException("Client quote is not available for custom subscriptions", "fxapi.quoteUnavailable", params);
		}
		// The market quote is built first, so all getQuote checks still apply.
		return createClientQuote(getQuote(currency, tenor, id, amount), rate);
	}

	/**
	 * The given quote at the client's own near rate.
	 */
	protected abstract Quote createClientQuote(Quote quote, double rate);

	/**
	 * Re-prices a traded quote at the current rates, in TradeGuard's order.
	 */
	public abstract Quote createCurrentQuote(String tenor, String currency, double amount, MarketSide side);

	public abstract Quote createCurrentQuote(String nearTenor, String farTenor, String currency, double nearAmount, double farAmount, MarketSide side);
}
