package ratesapi.fx.common.services.tradereceiver;

import com.db.abfx.cash.common.domain.trade.Trade;

/**
 * Told of every trade the trade server publishes to the client.
 */
public interface TradeReceiverListener
{
    public void onTrade(Trade trade);
}
