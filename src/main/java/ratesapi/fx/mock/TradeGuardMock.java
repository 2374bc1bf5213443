/*
 * Mock trade guard that builds the current quote by delegating to the quotes object passed to
 * TradeGuard's constructor. Both overloads, single-tenor and near/far two-tenor, cast the quotes
 * field to AbstractQuotes and forward every argument unchanged.
 */
package ratesapi.fx.mock;

import com.db.tradingplus.common.domain.MarketSide;

import ratesapi.fx.Quote;
import ratesapi.fx.common.AbstractQuotes;
import ratesapi.fx.common.TradeGuard;

public class TradeGuardMock extends TradeGuard {

    public TradeGuardMock(AbstractQuotes quotes) {
        super(quotes);
    }

    protected Quote createCurrentQuote(
        final String tenor,
        final String currency,
        final double amount,
        final MarketSide side) {

        return ((AbstractQuotes) quotes).createCurrentQuote(tenor, currency, amount, side);
    }

    protected Quote createCurrentQuote(
        final String nearTenor,
        final String farTenor,
        final String currency,
        final double nearAmount,
        final double farAmount,
        final MarketSide side) {

        return ((AbstractQuotes) quotes).createCurrentQuote(nearTenor, farTenor, currency, nearAmount, farAmount, side);
    }
}
