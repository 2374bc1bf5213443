/*
 * Declares a quote that can also be traded with an explicit trade type.
 */
package ratesapi.fx.ext;

import ratesapi.fx.Quote;
import ratesapi.fx.TradeResult;

public interface XQuote extends Quote
{
	TradeResult trade(
			final String clientTradeReference,
			final String tradeType);
}
