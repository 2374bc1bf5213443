/*
 * Holds the result of a trade that did not go through: status, currency pair, product, client
 * reference and the error message, code and parameters taken from a FormattedException. The error
 * code is narrowed to one of four known codes. Trade fields such as ids, names, dates, amounts and
 * rates have no values, so they return empty strings or zero, and acknowledge always throws
 * IllegalStateException.
 */
package ratesapi.fx.common;

import com.db.abfx.cash.common.domain.Product;
import com.db.fxit.fxplusimpl.exception.FormattedException;
import com.db.tradingplus.common.util.Stringifier;

import java.util.ArrayList;
import java.util.List;

import ratesapi.fx.TradeResult;

/**
 * A trade result that failed.
 *
 */
public class FailedTradeResult implements TradeResult
{
	private final int status;
	private final String currencyPair;
	private final Product product;
	private final String errorMessage;
	private final String errorCode;
	private final String[] errorParameters;
	private final String clientReference;
	/**
	 * Filled once by the static block below and only read afterwards, by validateErrorCode.
	 */
	private static final List possibleErrorCodes = new ArrayList();

	static
	{
		possibleErrorCodes.add(TRADING_DISABLED);
		possibleErrorCodes.add(INSUFFICIENT_LIQUIDITY);
		possibleErrorCodes.add(STALE_QUOTE);
		possibleErrorCodes.add(SYSTEM_ERROR);
	}


	public FailedTradeResult(int status,
	                         String currencyPair,
	                         Product product,
	                         FormattedException e,
	                         String clientReference)
	{
		this.status = status;
		this.currencyPair = currencyPair;
		this.product = product;
		this.clientReference = clientReference;
		this.errorMessage = e.getMessage();
		// Any key other than the four listed becomes SYSTEM_ERROR; for example, a key of "X" is
		// stored as SYSTEM_ERROR while the original message is kept.
		this.errorCode = this.validateErrorCode(e.getKey());
		// Null parameters give an empty array, and null elements become the text "null".
		this.errorParameters = FxApiUtilities.objectsToStrings(e.getParameters());
	}

	private String validateErrorCode(String errorCode)
	{
		if(possibleErrorCodes.contains(errorCode))
		{
			return errorCode;
		}
		// Any other key, null included, is reported as SYSTEM_ERROR.
		return SYSTEM_ERROR;
	}

	public String getCurrencyPair()
	{
		return this.currencyPair;
	}

	public boolean isSpot()
	{
		// Product must not be null, or each of these product checks throws NullPointerException.
		return this.product.equals(Product.SPOT);
	}

	public boolean isOutright()
	{
		return this.product.equals(Product.OUTRIGHT);
	}

	public boolean isSwap()
	{
		return this.product.equals(Product.SWAP);
	}

	public int getStatus()
	{
		return this.status;
	}

	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	public String getErrorCode()
	{
		return this.errorCode;
	}

	public String[] getErrorParameters()
	{
		return this.errorParameters;
	}

	public String getTradeId()
	{
		// Text fields return empty strings rather than null, so callers can use them without null
		// checks.
		return "";
	}

	public String getClientReference()
	{
		return this.clientReference;
	}

	public String getTradeDateTime()
	{
		return "";
	}

	public String getDealerUserId()
	{
		return "";
	}

	public String getClientName()
	{
		return "";
	}

	public String getClientId()
	{
		return "";
	}

	public String getCounterpartyName()
	{
		return "";
	}

	public String getBuySell()
	{
		return "";
	}

	public double getNearLeftAmount()
	{
		// Amounts, rates and points are all zero for a failed trade.
		return 0.0D;
	}

	public double getNearRightAmount()
	{
		return 0.0D;
	}

	public double getNearRate()
	{
		return 0.0D;
	}

	public String getNearValueDate()
	{
		return "";
	}

	public double getFarLeftAmount()
	{
		return 0.0D;
	}

	public double getFarRightAmount()
	{
		return 0.0D;
	}

	public double getFarRate()
	{
		return 0.0D;
	}

	public String getFarValueDate()
	{
		return "";
	}

	public double getForwardPoints()
	{
		return 0.0D;
	}

	public double getSwapPoints()
	{
		return 0.0D;
	}

	public void acknowledge()
	{
		// There is no booked trade to acknowledge, so callers must check the status before calling
		// this.
		throw new IllegalStateException("Cannot acknowledge a failed trade");
	}

	public String toString()
	{
		// Product is left out; only status, pair, reference and error details appear.
		return new Stringifier(this)
			.add("status", this.getStatus())
			.add("currencyPair", this.getCurrencyPair())
			.add("clientReference", this.getClientReference())
			.add("errorMessage", this.getErrorMessage())
			.add("errorCode", this.getErrorCode())
			.add("errorParameters", this.getErrorParameters())
			.toString();
	}
}
