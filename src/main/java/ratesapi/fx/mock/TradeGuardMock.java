package ratesapi.fx.mock;

import com.db.tradingplus.common.domain.MarketSide;

import ratesapi.fx.Quote;
import ratesapi.fx.common.AbstractQuotes;
import ratesapi.fx.common.TradeGuard;

/**
 * Builds the current quote by delegating to the AbstractQuotes passed to the constructor.
 */
public class TradeGuardMock extends TradeGuard {

    public TradeGuardMock(AbstractQuotes quotes) {
        super(quotes);
    }

    protected Quote createCurrentQuote(
        final String userQuoteRequestId,
        final String quoteId,
        final double bid,
        final MarketSide side) {

        // The inherited quotes reference is cast back to AbstractQuotes. The constructor only
        // accepts that type.
        return ((AbstractQuotes) quotes).createCurrentQuote(userQuoteRequestId, quoteId, bid, side);
    }

    protected Quote createCurrentQuote(
        final String id, 
        final String quoteId, 
        final String name, 
        final double bid, 
        final double offer, 
        final MarketSide side) {

        return ((AbstractQuotes) quotes).createCurrentQuote(id, quoteId, name, bid, offer, side);
    }
}
