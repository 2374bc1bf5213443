// Stand-in for the trading platform's trade lite converter: gives the caller its own copy of the trade a TradeLite carries.
package com.db.abfx.cash.common.converter;

import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.fxplus.entitylite.TradeLite;

/**
 * Turns the server's light trade form into a Trade.
 */
public class TradeLiteToTradeConverter
{
    private TradeLiteToTradeConverter()
    {
    }

    /**
     * A copy, so changes by the caller do not reach the server's trade.
     */
    public static Trade convertTradeLite(TradeLite tradeLite)
    {
        Trade trade = new Trade(tradeLite.getTrade());
        trade.setTradeId(tradeLite.getTradeId());
        return trade;
    }
}
