// Stand-in for the trading server's trade requester: booking, modification, affirmation and the blotter.
package com.db.fxplus.trading.tradereceiver;

import com.db.fxit.fxplusimpl.coreserver.trading.DefaultModificationRequest;
import com.db.fxplus.coreserver.trading.ModificationTradeResult;
import com.db.fxplus.coreserver.trading.TradeFilter;
import com.db.fxplus.coreserver.trading.TradeRequest;
import com.db.fxplus.coreserver.trading.TradeResult;
import com.db.fxplus.coreserver.trading.TradeSortBy;
import com.db.fxplus.entitylite.TradeLite;

public interface RemoteTradeRequester {
    TradeResult _secure_submitRequest(TradeRequest request);

    ModificationTradeResult _secure_submitRequest(DefaultModificationRequest request);

    void _oneway_updateAffirmationStatus(String tradeId, String field, String value);

    TradeLite[] getBlotterTrades(String blotterView, TradeFilter filter, TradeSortBy sortBy);

    TradeLite[] getBlotterTradesOnBehalf(String clientId, String blotterView, TradeFilter filter,
        TradeSortBy sortBy);
}
