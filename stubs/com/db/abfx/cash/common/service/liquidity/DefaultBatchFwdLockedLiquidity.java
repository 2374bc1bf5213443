// Stand-in for the trading platform's batch forward locks: what the other legs of a batch hold, per subscription.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.liquidity.FwdLiquidity;
import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.tradingplus.common.domain.MarketSide;

import java.util.HashMap;
import java.util.Map;

/**
 * A lock is copied when it is taken, so legs locked with 0, 1M and 4M held by the legs before
 * them keep those amounts although the caller goes on adding to the same object.
 */
public class DefaultBatchFwdLockedLiquidity implements BatchFwdLockedLiquidity
{
    private final Map lockedById = new HashMap();

    public synchronized void lockLiquidity(String subscriptionId, FwdLockedLiquidity additional)
    {
        lockedById.put(subscriptionId, new FwdLockedLiquidity(additional));
    }

    public synchronized void unLockLiquidity(String subscriptionId)
    {
        lockedById.remove(subscriptionId);
    }

    public void update(FwdLiquidity liquidity, String subscriptionId)
    {
        reduce(liquidity, subscriptionId);
    }

    /**
     * Takes the amounts locked for the subscription off both sides, never below zero.
     */
    void reduce(SpotLiquidity liquidity, String subscriptionId)
    {
        FwdLockedLiquidity locked;
        synchronized (this)
        {
            locked = (FwdLockedLiquidity) lockedById.get(subscriptionId);
        }
        if (locked == null)
        {
            return;
        }
        MarketSide[] sides = {MarketSide.BID, MarketSide.ASK};
        for (int i = 0; i < sides.length; i++)
        {
            liquidity.setLiquidityAvailable(sides[i],
                    Math.max(0.0, liquidity.getLiquidityAvailable(sides[i]) - locked.getLockedAmount(sides[i])));
        }
    }
}
