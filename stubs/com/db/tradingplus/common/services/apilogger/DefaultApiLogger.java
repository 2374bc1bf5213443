// Stand-in for the trading platform's API logger: keeps the LoggerNotifiers added; nothing in process logs through it.
package com.db.tradingplus.common.services.apilogger;

import java.util.ArrayList;
import java.util.List;

public class DefaultApiLogger implements ApiLogger
{
    private final List notifiers = new ArrayList();

    public synchronized void addLoggerNotifier(LoggerNotifier notifier)
    {
        notifiers.add(notifier);
    }

    public synchronized void removeLoggerNotifier(LoggerNotifier notifier)
    {
        notifiers.remove(notifier);
    }
}
