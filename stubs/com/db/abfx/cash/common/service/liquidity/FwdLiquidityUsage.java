// Stand-in for the trading platform's forward liquidity usage: forward liquidity taken by trades.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;

public interface FwdLiquidityUsage
{
    boolean canUseLiquidity(Price price, MarketSide side);

    boolean canUseLiquidityForBatch(Price price, MarketSide side, String subscriptionId);

    void useLiquidity(ClientPK clientPK, Trade trade, boolean flag);

    void unuseLiquidity(ClientPK clientPK, Trade trade);
}
