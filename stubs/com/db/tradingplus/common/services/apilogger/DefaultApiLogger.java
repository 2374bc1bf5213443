// Stand-in for the trading platform's API logger: hands each message to every LoggerNotifier added.
package com.db.tradingplus.common.services.apilogger;

import java.util.ArrayList;
import java.util.List;

public class DefaultApiLogger implements ApiLogger
{
    private static final int DEBUG = 0;
    private static final int INFO = 1;
    private static final int WARNING = 2;
    private static final int ERROR = 3;

    private final List notifiers = new ArrayList();

    public synchronized void addLoggerNotifier(LoggerNotifier notifier)
    {
        notifiers.add(notifier);
    }

    public synchronized void removeLoggerNotifier(LoggerNotifier notifier)
    {
        notifiers.remove(notifier);
    }

    public void debug(String message)
    {
        notify(DEBUG, message);
    }

    public void info(String message)
    {
        notify(INFO, message);
    }

    public void warning(String message)
    {
        notify(WARNING, message);
    }

    public void error(String message)
    {
        notify(ERROR, message);
    }

    /**
     * Runs on a copy, so a notifier may remove itself.
     */
    private void notify(int level, String message)
    {
        Object[] copy;
        synchronized (this)
        {
            copy = notifiers.toArray();
        }
        for (int i = 0; i < copy.length; i++)
        {
            LoggerNotifier notifier = (LoggerNotifier) copy[i];
            switch (level)
            {
                case DEBUG:
                    notifier.notifyDebug(message);
                    break;
                case INFO:
                    notifier.notifyInfo(message);
                    break;
                case WARNING:
                    notifier.notifyWarning(message);
                    break;
                default:
                    notifier.notifyError(message);
            }
        }
    }
}
