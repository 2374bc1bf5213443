// Stand-in for the trading platform's clock service: system time, timers on one daemon java.util.Timer.
package com.db.tradingplus.common.services.clock;

import java.util.Date;
import java.util.Timer;

public class DefaultClock implements Clock
{
    private final Timer timer = new Timer(true);

    public Date now()
    {
        return new Date();
    }

    public ClockTimer create(long delayMillis, long periodMillis, boolean repeat, Runnable task)
    {
        return new ClockTimer(timer, delayMillis, periodMillis, repeat, task);
    }
}
