// Stand-in for the trading platform's server command failure: a checked exception.
package com.db.tradingplus.common.command;

public class ServerCommandException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ServerCommandException(String message)
    {
        super(message);
    }
}
