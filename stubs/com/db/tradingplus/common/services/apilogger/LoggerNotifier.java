// Stand-in for the trading platform's API log listener: receives the messages the API logger passes on.
package com.db.tradingplus.common.services.apilogger;

public interface LoggerNotifier
{
    void notifyDebug(String message);

    void notifyInfo(String message);

    void notifyWarning(String message);

    void notifyError(String message);
}
