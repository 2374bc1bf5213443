// Stand-in for the trading platform's remote command receiver: the server end that runs a wrapped command.
package com.db.tradingplus.common.command;

public interface RemoteCommandReceiver
{
    CommandWrapper execute(CommandWrapper request);
}
