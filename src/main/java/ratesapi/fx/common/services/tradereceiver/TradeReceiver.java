package ratesapi.fx.common.services.tradereceiver;

import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.fxplus.coreserver.trading.TradeFilter;
import com.db.fxplus.coreserver.trading.TradeSortBy;

import ratesapi.fx.FxApiException;

/**
 * Fetches booked trades from the trade server and passes on the trades it publishes.
 */
public interface TradeReceiver
{
    /**
     * @param clientId the client to fetch for, or "" for the signed in client
     * @param blotterView the blotter view, e.g. "EXTERNAL_BLOTTER_VIEW"
     */
    public Trade[] getTrades(String clientId, String blotterView, TradeFilter filter, TradeSortBy sortBy)
        throws FxApiException;

    public void addTradeRecieverListener(TradeReceiverListener listener);

    public void removeTradeRecieverListener(TradeReceiverListener listener);
}
