// Stand-in for the trading platform's grey price scheduler: notes when each pair's spot rate last refreshed.
package com.db.abfx.cash.client.service.greypricescheduler;

import com.db.tradingplus.common.domain.CcyPair;

public interface GreyPriceScheduler
{
    /**
     * The pair's spot rate has just been refreshed.
     */
    void reschedule(CcyPair ccyPair);
}
