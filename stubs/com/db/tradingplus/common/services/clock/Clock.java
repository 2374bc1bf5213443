// Stand-in for the trading platform's clock service: the time now, and timers that run a task.
package com.db.tradingplus.common.services.clock;

import java.util.Date;

public interface Clock
{
    Date now();

    /**
     * A timer, not yet started, that runs task once after delayMillis or, when repeat is true,
     * every periodMillis after that.
     */
    ClockTimer create(long delayMillis, long periodMillis, boolean repeat, Runnable task);
}
