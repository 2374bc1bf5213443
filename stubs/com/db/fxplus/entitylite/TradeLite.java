// Stand-in for the trading server's trade message: a booked trade as sent to clients.
package com.db.fxplus.entitylite;

import com.db.abfx.cash.common.domain.trade.Trade;

import java.io.Serializable;

public class TradeLite implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Trade trade;

    public TradeLite(Trade trade) {
        this.trade = trade;
    }

    public Trade getTrade() {
        return trade;
    }

    public String getTradeId() {
        return trade.getTradeId();
    }

    public String toString() {
        return "TradeLite[" + trade + "]";
    }
}
