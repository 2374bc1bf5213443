// Stand-in for the trading platform's log4j log factory: Logs that pass on to log4j 1.2 loggers.
package com.db.tradingplus.server.logging;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import org.apache.log4j.Logger;

public class Log4JLogFactory extends LogFactory
{
    protected Log createLog(Class type)
    {
        return new Log4JLog(Logger.getLogger(type));
    }

    private static class Log4JLog implements Log
    {
        private final Logger logger;

        Log4JLog(Logger logger)
        {
            this.logger = logger;
        }

        public void debug(Object message)
        {
            logger.debug(message);
        }

        public void info(Object message)
        {
            logger.info(message);
        }

        public void info(Object message, Throwable t)
        {
            logger.info(message, t);
        }

        public void warn(Object message)
        {
            logger.warn(message);
        }

        public void error(Object message)
        {
            logger.error(message);
        }

        public void error(Object message, Throwable t)
        {
            logger.error(message, t);
        }

        public boolean isDebugEnabled()
        {
            return logger.isDebugEnabled();
        }
    }
}
