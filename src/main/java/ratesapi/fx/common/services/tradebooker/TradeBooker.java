/*
 * Contract for booking FX trades: from a request parameter object, or as an SSP trade with a
 * reference, client, quote and legs. It also modifies a trade, given its id and reference, two
 * nominal figures and a far term rate, and acknowledges a trade by id.
 */
package ratesapi.fx.common.services.tradebooker;

import com.db.fxplus.coreserver.trading.ModificationTradeResult;

import ratesapi.fx.TradeResult;
import ratesapi.fx.common.PriceQuote;
import ratesapi.fx.common.domain.SspLeg;
import ratesapi.fx.common.domain.TradeRequestParameter;

public interface TradeBooker {

	TradeResult bookTrade(TradeRequestParameter tradeRequestParameter);
    TradeResult bookSspTrade(String responseRef, String clientId, PriceQuote priceQuote, SspLeg[] legs);
	ModificationTradeResult modifyTrade(String tradeId, String tradeRef, double bigOldNominal, double farTermRate, double bigNominalDifference);
	void acknowledgeTrade(String tradeId);
}
