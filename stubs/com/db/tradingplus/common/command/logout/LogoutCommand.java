// Stand-in for the trading platform's logout command: ends the session, with a reason.
package com.db.tradingplus.common.command.logout;

public class LogoutCommand
{
    private final String reason;

    public LogoutCommand(String reason)
    {
        this.reason = reason;
    }

    public String getReason()
    {
        return reason;
    }
}
