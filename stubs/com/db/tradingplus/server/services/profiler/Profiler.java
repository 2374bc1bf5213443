// Stand-in for the trading platform's profiler: logs how long a timed step took, at debug.
package com.db.tradingplus.server.services.profiler;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.Date;

public class Profiler
{
    private static final Log log = LogFactory.getLog(Profiler.class);

    private static final Profiler instance = new Profiler();

    private Profiler()
    {
    }

    public static Profiler getInstance()
    {
        return instance;
    }

    public Date startTimer()
    {
        return new Date();
    }

    public void stopTimer(String category, String name, Date start)
    {
        if (log.isDebugEnabled())
        {
            log.debug(category + " " + name + " took "
                    + (System.currentTimeMillis() - start.getTime()) + " ms");
        }
    }
}
