// Stand-in for the trading platform's batch spot locks: spot liquidity held by the other legs of a batch.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;

public interface BatchSpotLockedLiquidity
{
    /**
     * Takes what is locked for the subscription off the given liquidity.
     */
    void update(SpotLiquidity liquidity, String subscriptionId);
}
