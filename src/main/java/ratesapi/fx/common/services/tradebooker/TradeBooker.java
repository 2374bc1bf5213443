package ratesapi.fx.common.services.tradebooker;

import com.db.fxplus.coreserver.trading.ModificationTradeResult;

import ratesapi.fx.TradeResult;
import ratesapi.fx.common.PriceQuote;
import ratesapi.fx.common.domain.SspLeg;
import ratesapi.fx.common.domain.TradeRequestParameter;

/**
 * bookTrade takes a single request object, while SSP bookings pass the quote and legs directly.
 */
public interface TradeBooker {

	TradeResult bookTrade(TradeRequestParameter tradeRequestParameter);
    TradeResult bookSspTrade(String mmbr, String department, PriceQuote priceQuote, SspLeg[] legs);
	ModificationTradeResult modifyTrade(String quoteReference, String login, double displayPnl, double newAllInClientRate, double newSpread);
	void acknowledgeTrade(String stp_reference);
}
