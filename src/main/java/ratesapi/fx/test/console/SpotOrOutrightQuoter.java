/*
 * Quoter for one-tenor spot or outright quotes. It works out the amount, requests the quote, then
 * uses Validation to check that the returned side, tenor, currency, date and rate match the
 * request.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.util.Utilities;

import ratesapi.fx.FxApiException;
import ratesapi.fx.Quote;
import ratesapi.fx.Quotes;
import ratesapi.fx.common.Tenor;

class SpotOrOutrightQuoter extends Quoter {
    SpotOrOutrightQuoter(
        String buySell,
        String tenor,
        String ccy,
        double amount,
        double amountFactor
    ) {
        super(buySell, ccy);
        this.tenor = tenor;
        this.amount = amount;
        this.amountFactor = amountFactor;
    }

    Quote doGetQuote(Quotes quotes, String buySell, String ccy) throws FxApiException {
        // A NaN factor means a fixed amount. Otherwise the amount is that fraction of the maximum
        // tradable, so factor 0.5 with a maximum of 2,000,000 gives 1,000,000.
        double amt = Double.isNaN(amountFactor) ? amount : (quotes.getMaxTradable(buySell, tenor, ccy) * amountFactor);
        // The amount is rounded to the trading currency's decimals before it is requested.
        amt = Utilities.roundHalfUp(amt, quotes.getCurrencyDecimals(ccy));
        Quote result = quotes.getQuote(buySell, tenor, ccy, amt);
        Validation.validate("buy/sell", buySell, result.getBuySell(), result);
        Validation.validate("near tenor", tenor, result.getNearTenor(), result);
        Validation.validate("currency", ccy, result.getTradingCurrency(), result);
        // The near date is checked only when the tenor parses as a date tenor.
        if (Tenor.valueOf(tenor).isDate()) {
            Validation.validate("date", tenor, result.getNearDate(), result);
        }
        double forwardPointsTickSize = Utilities.getDecimalValue(quotes.getForwardPointsTickSize());
        // The expected near rate is spot plus forward points times the tick size: 1.2000 + 25 ×
        // 0.0001 = 1.2025.
        double rate = result.getSpotRate() + (result.getNearForwardPoints() * forwardPointsTickSize);
        Validation.validate("rate", rate, result.getNearRate(), result);
        return result;
    }

    private final String tenor;
    private final double amount;
    private final double amountFactor;
}
