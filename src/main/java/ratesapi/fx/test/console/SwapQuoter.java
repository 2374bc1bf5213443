/*
 * Requests a swap quote and checks that the quote returned matches the request and is internally
 * consistent before handing it back. The two leg amounts are either the fixed values given at
 * construction or, when a factor is set, derived from the quotes' maximum tradable amounts. Each
 * check goes through Validation, which throws a RuntimeException on the first mismatch, so a quote
 * is returned only after every check passes. The constructor passes buy/sell and trading currency
 * to the superclass.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.util.Utilities;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;
import ratesapi.fx.common.Tenor;

class SwapQuoter extends Quoter {

    private final String nearTenor;
    private final String farTenor;
    private final double nearAmount;
    private final double farAmount;
    /**
     * NaN means the fixed near and far amounts are used; any other value scales the maximum
     * tradable amounts.
     */
    private final double amountFactor;

    SwapQuoter(String buySell, String nearTenor, String farTenor,
            String tradingCurrency, double nearAmount, double farAmount, double amountFactor) {
        super(buySell, tradingCurrency);
        this.nearTenor = nearTenor;
        this.farTenor = farTenor;
        this.nearAmount = nearAmount;
        this.farAmount = farAmount;
        this.amountFactor = amountFactor;
    }

    Quote doGetQuote(Quotes quotes, String buySell, String tradingCurrency)
            throws FxApiException {
        double nearAmount;
        double farAmount;
        if (Double.isNaN(amountFactor)) {
            nearAmount = this.nearAmount;
            farAmount = this.farAmount;
        } else {
            // Taking the smaller of the two scaled limits gives one amount that fits both legs,
            // rounded half-up to the currency's decimals; e.g. near max 1,000,000, far max 800,000
            // and factor 0.5 give min(500000, 400000) = 400000.
            nearAmount = Utilities.roundHalfUp(Math.min(
                quotes.getMaxTradable(buySell, nearTenor, tradingCurrency) * amountFactor,
                quotes.getMaxTradable(buySell, farTenor, tradingCurrency) * amountFactor), 
                quotes.getCurrencyDecimals(tradingCurrency));
            // In factor mode both legs always trade the same amount.
            farAmount = nearAmount;
        }
        Quote quote = quotes.getSwapQuote(buySell, nearTenor, farTenor, 
                tradingCurrency, nearAmount, farAmount);
        Validation.validate("buy/sell", buySell, quote.getBuySell(), quote);
        Validation.validate("near tenor", nearTenor, quote.getNearTenor(), quote);
        // A date tenor must also come back as the quote's near date, not just as its tenor.
        if (Tenor.valueOf(nearTenor).isDate()) {
            Validation.validate("near date", nearTenor, quote.getNearDate(), quote);
        }
        Validation.validate("far tenor", farTenor, quote.getFarTenor(), quote);
        if (Tenor.valueOf(farTenor).isDate()) {
            Validation.validate("far date", farTenor, quote.getFarDate(), quote);
        }
        Validation.validate("currency", tradingCurrency, quote.getTradingCurrency(), quote);
        // Forward points are counted in ticks, so they are multiplied by the decimal tick size
        // before being added to spot; e.g. spot 1.1000 plus 25 points at a tick of 0.0001 gives an
        // expected near rate of 1.1025.
        final double forwardPointsTickSize = Utilities.getDecimalValue(quotes.getForwardPointsTickSize());
        Validation.validate("near rate", 
                quote.getSpotRate() + quote.getNearForwardPoints() * forwardPointsTickSize,
                quote.getNearRate(), quote);
        Validation.validate("far rate", 
                quote.getSpotRate() + quote.getFarForwardPoints() * forwardPointsTickSize,
                quote.getFarRate(), quote);
        // Swap points must equal far minus near forward points; e.g. 40 - 25 = 15.
        Validation.validate("swap points",
                quote.getFarForwardPoints() - quote.getNearForwardPoints(), 
                quote.getSwapPoints(), quote);
        return quote;
    }
}
