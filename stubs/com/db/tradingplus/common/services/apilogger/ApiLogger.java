// Stand-in for the trading platform's API logger: passes messages on to the notifiers added to it.
package com.db.tradingplus.common.services.apilogger;

public interface ApiLogger
{
    void addLoggerNotifier(LoggerNotifier notifier);

    void removeLoggerNotifier(LoggerNotifier notifier);
}
