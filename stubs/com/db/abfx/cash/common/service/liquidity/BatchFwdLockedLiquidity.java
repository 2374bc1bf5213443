// Stand-in for the trading platform's batch forward locks: liquidity held by the other legs of a batch.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.liquidity.FwdLiquidity;

public interface BatchFwdLockedLiquidity
{
    void lockLiquidity(String subscriptionId, FwdLockedLiquidity additional);

    void unLockLiquidity(String subscriptionId);

    /**
     * Takes what is locked for the subscription off the given liquidity.
     */
    void update(FwdLiquidity liquidity, String subscriptionId);
}
