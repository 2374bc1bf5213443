package ratesapi.fx.common;

import com.db.abfx.cash.common.service.tenorcalculator.TenorCalculator;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Utilities used by the Fx API.
 *
 */
public class FxApiUtilities
{
	/** Quote memento separator character. */
	private static final String QUOTE_MEMENTO_SEPARATOR = "^";
	/** Date format used by the FX API. */
	public static final String ISO8601_DATE_FORMAT_PATTERN = "yyyy-MM-dd";
	/**
	 * SimpleDateFormat is not thread-safe, so each use of these shared instances below
	 * synchronizes on the instance itself.
	 */
	public static final DateFormat ISO8601_DATE_FORMAT = new SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN);
	/** Date and tine format used by the FX API. */
	public static final DateFormat ISO8601_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/** Maturity Date format used by the FX API. */
	public static final DateFormat MATURITY_DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);

	/**
	 * All three formats read and write in GMT. This block runs after the fields above exist, since
	 * statics initialise in textual order.
	 */
	static
	{
		ISO8601_DATE_FORMAT.setTimeZone(Utilities.GMT_TIMEZONE);
		ISO8601_DATETIME_FORMAT.setTimeZone(Utilities.GMT_TIMEZONE);
		MATURITY_DATE_FORMAT.setTimeZone(Utilities.GMT_TIMEZONE);
	}

	private static boolean loggingInitialised = false;

	private FxApiUtilities()
	{
		// Prevent construction...
	}

	public static final String dateToIso8601(Date date)
	{
		synchronized (ISO8601_DATE_FORMAT)
		{
			return ISO8601_DATE_FORMAT.format(date);
		}
	}

	public static final String finDateToIso8601(FinDate date)
	{
		return date.format(ISO8601_DATE_FORMAT_PATTERN);
	}

	/**
	 * Locale.UK fixes English month abbreviations whatever the default locale is.
	 */
	public static final String dateToMaturityDate(Date date)
	{
		synchronized (MATURITY_DATE_FORMAT)
		{
			return MATURITY_DATE_FORMAT.format(date);
		}
	}

	public static final Date iso8601ToDate(String dateString) throws ParseException
	{
		synchronized (ISO8601_DATE_FORMAT)
		{
			return ISO8601_DATE_FORMAT.parse(dateString);
		}
	}

	public static final FinDate iso8601ToFinDate(String dateString) throws ParseException
	{
		synchronized (ISO8601_DATE_FORMAT)
		{
			return FinDate.parse(dateString, FxApiUtilities.ISO8601_DATE_FORMAT_PATTERN);
		}
	}

	public static final String dateTimeToIso8601(Date date)
	{
		synchronized (ISO8601_DATETIME_FORMAT)
		{
			return ISO8601_DATETIME_FORMAT.format(date);
		}
	}

	public static final String iso8601ToMaturityDate(String dateString) throws ParseException
	{
		// Parsing and formatting both use GMT, so the calendar day carries over unchanged; only
		// the layout differs.
		return FxApiUtilities.dateToMaturityDate(FxApiUtilities.iso8601ToDate(dateString));
	}

	public static FinDate getTenorDate(String currencyPair, Tenor tenor)
	{
		return getTenorDate(CcyPair.createCcyPair(currencyPair), tenor);
	}

	/**
	 * Calculate the tenor date for the given currency pair
	 * @param currencyPair Currency pair
	 * @param tenor Tenor to convert
	 * @return Date of tenor
	 */
	public static FinDate getTenorDate(CcyPair currencyPair, Tenor tenor)
	{
		// Explicit date tenors return their own date without any calendar lookup.
		if (tenor.isDate())
		{
			return tenor.getDate();
		}
		// Other tenors are resolved by the "TenorCalculator" registry entry.
		TenorCalculator tenorCalculator = (TenorCalculator)Registry.getInstance().lookup("TenorCalculator");
		return tenorCalculator.resolveTenor(currencyPair, tenor.toString());
	}

	/**
	 * Create a quote memento that can be used to pass a quote between different requests.
	 * @param quoteCommonDetails Quote common details
	 * @param quotesCommonDetails Quotes common details
	 * @return quoteMemento
	 */
	public static String createQuoteMemento(QuoteCommonDetails quoteCommonDetails, QuotesCommonDetails quotesCommonDetails)
	{
		// Fields are joined with "^" in a fixed order that mementoToQuoteCommonDetails reads back
		// by position. StringTokenizer drops empty tokens, so no field may be empty or contain
		// "^"; otherwise later fields shift.
		DecimalFormat amountFormat = FxApiUtilities.placesFormat(quotesCommonDetails.getLimitCurrencyDecimals());
		DecimalFormat forwardPointsFormat = FxApiUtilities.placesFormat(quotesCommonDetails.getForwardPointsDecimals());
		// Rates keep one decimal more than the quoted price, e.g. 4 spot decimals give 5 places.
		DecimalFormat spotFormat = FxApiUtilities.placesFormat(quotesCommonDetails.getSpotPriceDecimals() + 1);
		DecimalFormat nearFormat;
		if (quoteCommonDetails.getNearTenor().isSpot())
		{
			nearFormat = spotFormat;
		}
		else
		{
			nearFormat = FxApiUtilities.placesFormat(quotesCommonDetails.getOutrightPriceDecimals() + 1);
		}
		StringBuffer sb = new StringBuffer()
			.append(quotesCommonDetails.getSubscriptionId())
			.append(QUOTE_MEMENTO_SEPARATOR).append(quotesCommonDetails.getId())
			.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.getCurrencyPair())

			.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.getBuySell())
			.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.isValid() ? "Y" : "N")
			.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.isTradable() ? "Y" : "N")
			.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.getTradingCurrency())
			.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.getSpotDate())
			.append(QUOTE_MEMENTO_SEPARATOR).append(spotFormat.format(quoteCommonDetails.getSpotRate()))

			.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.getNearTenor())
			.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.getNearDate())
			.append(QUOTE_MEMENTO_SEPARATOR).append(nearFormat.format(quoteCommonDetails.getNearRate()))
			.append(QUOTE_MEMENTO_SEPARATOR).append(amountFormat.format(quoteCommonDetails.getNearAmount()))
			.append(QUOTE_MEMENTO_SEPARATOR).append(forwardPointsFormat.format(quoteCommonDetails.getNearForwardPoints()));

		// The six far fields are written only when a far tenor is specified. The reader detects
		// them by further tokens, so a memento has 14 or 20 fields.
		if (quoteCommonDetails.getFarTenor() != Tenor.UNSPECIFIED)
		{
			DecimalFormat farFormat;
			if (quoteCommonDetails.getFarTenor().isSpot())
			{
				farFormat = spotFormat;
			}
			else
			{
				farFormat = FxApiUtilities.placesFormat(quotesCommonDetails.getOutrightPriceDecimals() + 1);
			}
			sb.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.getFarTenor())
				.append(QUOTE_MEMENTO_SEPARATOR).append(quoteCommonDetails.getFarDate())
				.append(QUOTE_MEMENTO_SEPARATOR).append(farFormat.format(quoteCommonDetails.getFarRate()))
				.append(QUOTE_MEMENTO_SEPARATOR).append(amountFormat.format(quoteCommonDetails.getFarAmount()))
				.append(QUOTE_MEMENTO_SEPARATOR).append(forwardPointsFormat.format(quoteCommonDetails.getFarForwardPoints()))
				.append(QUOTE_MEMENTO_SEPARATOR).append(forwardPointsFormat.format(quoteCommonDetails.getSwapPoints()));
		}
		return sb.toString();
	}

	/**
	 * Extract subscription Id from memento.
	 * @param memento Quote memento
	 * @return Subscription Id
	 */
	static String mementoToSubscriptionId(String memento)
	{
		StringTokenizer st = new StringTokenizer(memento, QUOTE_MEMENTO_SEPARATOR);
		// The subscription id is the first field.
		return st.nextToken();
	}

	/**
	 * Extract quotes Id from memento.
	 * @param memento Quote memento
	 * @return Quotes Id
	 */
	static String mementoToQuotesId(String memento)
	{
		StringTokenizer st = new StringTokenizer(memento, QUOTE_MEMENTO_SEPARATOR);
		st.nextToken();
		return st.nextToken();
	}

	/**
	 * Re-create the quote common details from the memento.
	 * @param memento Quote memento
	 * @return Quote common details
	 */
	static QuoteCommonDetails mementoToQuoteCommonDetails(String memento)
	{
		// Too few fields throw NoSuchElementException; non-numeric rates or amounts throw
		// NumberFormatException.
		StringTokenizer st = new StringTokenizer(memento, QUOTE_MEMENTO_SEPARATOR);
		// Skips the subscription id and the quotes id.
		st.nextToken();
		st.nextToken();
		QuoteCommonDetailsBuilder builder = new QuoteCommonDetailsBuilder()
			.setCurrencyPair(st.nextToken())
			.setBuySell(st.nextToken())
			.setValid(st.nextToken().equals("Y"))
			.setTradable(st.nextToken().equals("Y"))
			.setTradingCurrency(st.nextToken())
			.setSpotDate(st.nextToken())
			.setSpotRate(Double.parseDouble(st.nextToken()))
			.setNearTenor(Tenor.valueOf(st.nextToken()))
			.setNearDate(st.nextToken())
			.setNearRate(Double.parseDouble(st.nextToken()))
			.setNearAmount(Double.parseDouble(st.nextToken()))
			.setNearForwardPoints(Double.parseDouble(st.nextToken()));

		if (st.hasMoreTokens())
		{
			builder.setFarTenor(Tenor.valueOf(st.nextToken()))
				.setFarDate(st.nextToken())
				.setFarRate(Double.parseDouble(st.nextToken()))
				.setFarAmount(Double.parseDouble(st.nextToken()))
				.setFarForwardPoints(Double.parseDouble(st.nextToken()))
				.setSwapPoints(Double.parseDouble(st.nextToken()));
		}
		return builder.getDetails();
	}

	private static final String PLACES_STRING = "0.000000000000";

	/**
	 * Create a {@link DecimalFormat} right-rounding format to a given number of decimal places.
	 * @param dps Number of decimal places.
	 * @return Right-rounding DecimalFormat.
	 */
	public static DecimalFormat placesFormat(int dps)
	{
		// The pattern is "0." plus dps zeros, e.g. 4 gives "0.0000". A dps above 12 makes the
		// substring throw.
		return new DecimalFormat(PLACES_STRING.substring(0, 2 + dps));
	}

	/**
	 * Convert an array of objects to string by mapping null to the string null.
	 * @param parameters Array of parameters to convert
	 * @return Array of strings representing the parameters
	 */
	public static String[] objectsToStrings(Object[] parameters)
	{
		if (parameters == null)
		{
			// A null array gives an empty array, never null.
			return new String[0];
		}
		String[] result = new String[parameters.length];
		for (int index = 0; index < result.length; index++)
		{
			// Null entries become the four-letter string "null".
			result[index] = parameters[index] == null ? "null" : parameters[index].toString();
		}
		return result;
	}
}
