// Stand-in for the trading platform's log factory: hands out Logs from the factory class named at initialize.
package com.db.tradingplus.common.logging;

import com.db.tradingplus.server.logging.Log4JLogFactory;

/**
 * Until initialize names another factory, Logs pass on to log4j.
 */
public abstract class LogFactory
{
    private static LogFactory factory = new Log4JLogFactory();

    /**
     * Loads the named LogFactory subclass by its no-arg constructor. Logs handed out before
     * keep their factory.
     */
    public static synchronized void initialize(String factoryClassName)
    {
        try
        {
            factory = (LogFactory) Class.forName(factoryClassName).newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot load log factory " + factoryClassName, e);
        }
    }

    public static synchronized Log getLog(Class type)
    {
        return factory.createLog(type);
    }

    protected abstract Log createLog(Class type);
}
