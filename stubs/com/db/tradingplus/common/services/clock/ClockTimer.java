// Stand-in for the trading platform's clock timer: schedules its task on the clock's timer when started.
package com.db.tradingplus.common.services.clock;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.Timer;
import java.util.TimerTask;

public class ClockTimer
{
    private static final Log log = LogFactory.getLog(ClockTimer.class);

    private final Timer timer;
    private final long delayMillis;
    private final long periodMillis;
    private final boolean repeat;
    private final Runnable task;

    ClockTimer(Timer timer, long delayMillis, long periodMillis, boolean repeat, Runnable task)
    {
        this.timer = timer;
        this.delayMillis = delayMillis;
        this.periodMillis = periodMillis;
        this.repeat = repeat;
        this.task = task;
    }

    public void start()
    {
        TimerTask timerTask = new TimerTask() {
            public void run()
            {
                // A task that throws would kill the shared timer thread.
                try
                {
                    task.run();
                }
                catch (RuntimeException e)
                {
                    log.error("Clock task failed", e);
                }
            }
        };
        if (repeat)
        {
            timer.schedule(timerTask, delayMillis, periodMillis);
        }
        else
        {
            timer.schedule(timerTask, delayMillis);
        }
    }
}
