/*
 * Builds one display string from Quote rates, amounts and tradable flags. It formats each value
 * with decimal places taken from the Quotes snapshot given at construction. Every append method
 * returns this, so calls can be chained, and toString returns the text built so far.
 */
package ratesapi.fx.test.console;

import java.text.DecimalFormat;

import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;

class QuotesStringBuilder {
	
	QuotesStringBuilder(Quotes quotes) {
		this.quotes = quotes;
	}
	
	QuotesStringBuilder appendNearRate(Quote quote) {
		// The near tenor picks the decimals, so a SPOT near leg uses spot precision and any other
		// tenor uses outright precision.
		buffer.append(rateFormat(quote.getNearTenor()).format(quote.getNearRate()));
		return this;
	}

	QuotesStringBuilder appendFarRate(Quote quote) {
		// The far leg is formatted the same way as the near leg, by its own tenor.
		buffer.append(rateFormat(quote.getFarTenor()).format(quote.getFarRate()));
		return this;
	}

	QuotesStringBuilder appendTradable(Quote quote) {
		// Appends "+" when the quote is tradable and "-" when it is not.
		buffer.append(quote.isTradable() ? "+" : "-");
		return this;
	}
	
	QuotesStringBuilder append(String str) {
		buffer.append(str);
		return this;
	}

	QuotesStringBuilder appendNearAmount(Quote quote) {
		buffer.append(amountFormat(quote).format(quote.getNearAmount()));
		return this;
	}

	QuotesStringBuilder appendFarAmount(Quote quote) {
		buffer.append(amountFormat(quote).format(quote.getFarAmount()));
		return this;
	}
	
	/**
	 * Only the exact string "SPOT" selects spot price decimals.
	 */
	private DecimalFormat rateFormat(String tenor) {
		return placesFormat("", tenor.equals("SPOT") ? 
			quotes.getSpotPriceDecimals() :
			quotes.getOutrightPriceDecimals());
	}
	
	private DecimalFormat amountFormat(Quote quote) {
		String ccy = quote.getTradingCurrency();
		int decimals = quotes.getCurrencyDecimals(ccy);
		// The quotes around the code make it literal text in the pattern: USD with 2 decimals
		// gives 'USD'0.00, so 1234.5 prints as USD1234.50.
		return placesFormat(new StringBuffer().append("'").append(ccy).append("'").toString(), decimals);
	}

	// Pattern is the prefix followed by "0." and one "0" per decimal place
	private DecimalFormat placesFormat(String prefix, int decimals) {
		// Zero decimals gives plain "0" with no prefix. The template allows at most 10 decimals,
		// because 2 + decimals cannot exceed its length of 12.
		return decimals == 0 ?
			new DecimalFormat("0") :
			new DecimalFormat(new StringBuffer().append(prefix).append("0.0000000000".substring(0, 2 + decimals)).toString());
	}

	public String toString() {
		return buffer.toString();
	}

	private final Quotes quotes;
	private final StringBuffer buffer = new StringBuffer();
}
