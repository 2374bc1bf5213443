// Stand-in for the trading platform's grey price scheduler: remembers when each pair's spot rate last refreshed.
package com.db.abfx.cash.client.service.greypricescheduler;

import com.db.tradingplus.common.domain.CcyPair;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the refresh times only. No price is greyed out, since no caller reads them back.
 */
public class DefaultGreyPriceScheduler implements GreyPriceScheduler
{
    private final Map refreshedByPair = new HashMap();

    public synchronized void reschedule(CcyPair ccyPair)
    {
        refreshedByPair.put(ccyPair, new Long(System.currentTimeMillis()));
    }
}
