// Stand-in for the trading platform's log: the logging calls the code makes.
package com.db.tradingplus.common.logging;

public interface Log
{
    void debug(Object message);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void error(Object message);

    void error(Object message, Throwable t);

    boolean isDebugEnabled();
}
