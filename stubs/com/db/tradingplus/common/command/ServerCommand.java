// Stand-in for the trading platform's server command: a command the server session runs in process.
package com.db.tradingplus.common.command;

/**
 * Implemented by the commands sent through CommandExecutor.execute. execute runs the command
 * on the server side and returns the answer.
 */
public interface ServerCommand
{
    Object execute() throws ServerCommandException;
}
