// Stand-in for the trading platform's batch spot locks: spot liquidity held by the other legs of a batch.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.tradingplus.common.system.Registry;

/**
 * Takes no locks of its own: the legs that BatchFwdLockedLiquidity holds for a subscription are
 * outrights, each of which also takes spot liquidity, so the same amounts come off the spot side.
 */
public class DefaultBatchSpotLockedLiquidity implements BatchSpotLockedLiquidity
{
    public void update(SpotLiquidity liquidity, String subscriptionId)
    {
        ((DefaultBatchFwdLockedLiquidity) Registry.getInstance().lookup("BatchFwdLockedLiquidity"))
                .reduce(liquidity, subscriptionId);
    }
}
