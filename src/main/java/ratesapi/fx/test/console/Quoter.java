/*
 * Base for getting a Quote from a Quotes snapshot for a configured side and currency; subclasses
 * supply doGetQuote. A currency of L or R resolves to the first three letters of the currency
 * pair, or the letters after them. Any other value is used as given. getQuote uses the configured
 * side and refuses "BS"; getBid and getAsk choose the side from the currency's leg.
 */
package ratesapi.fx.test.console;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;

abstract class Quoter {
	
	Quoter(String buySell, String ccy) {
		this.buySell = buySell;
		this.ccy = ccy;
	}

	boolean isTwoWayQuoter() {
		return buySell.equals("BS");
	}
	
	Quote getBid(Quotes quotes) throws FxApiException {
		String resolvedCcy = resolveCurrency(quotes);
		// With pair EURUSD, the bid in EUR is an S request and in USD a B request; getAsk reverses
		// both.
		String bs = isLeft(quotes, resolvedCcy) ? "S" : "B";
		return doGetQuote(quotes, bs, resolvedCcy);
	}
	
	Quote getAsk(Quotes quotes) throws FxApiException {
		String resolvedCcy = resolveCurrency(quotes);
		String bs = isLeft(quotes, resolvedCcy) ? "B" : "S";
		return doGetQuote(quotes, bs, resolvedCcy);
	}

	Quote getQuote(Quotes quotes) throws FxApiException {
		if (isTwoWayQuoter()) {
			throw new IllegalStateException("Cannot be used for two-way quotes");
		}
		return doGetQuote(quotes, buySell, resolveCurrency(quotes));
	}

	abstract Quote doGetQuote(Quotes quotes, String buySell, String ccy) throws FxApiException;
	
	private boolean isLeft(Quotes quotes, String ccy) {
		return quotes.getCurrencyPair().substring(0, 3).equals(ccy);
	}

	private String resolveCurrency(Quotes quotes) {
		if (ccy.equals("L")) {
			return quotes.getCurrencyPair().substring(0, 3);
		}
		else if (ccy.equals("R")){
			return quotes.getCurrencyPair().substring(3);
		}
		else {
			return ccy;
		}
	}

	private final String buySell;
	private final String ccy;
	
}
