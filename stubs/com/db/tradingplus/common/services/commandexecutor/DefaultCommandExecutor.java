// Stand-in for the trading platform's server session: active while signed in, runs ServerCommands in process.
package com.db.tradingplus.common.services.commandexecutor;

import com.db.tradingplus.common.command.ServerCommand;
import com.db.tradingplus.common.command.ServerCommandException;
import com.db.tradingplus.common.enum_.ProductType;
import com.db.tradingplus.common.system.Registry;

/**
 * The sign-in stand-in opens the session on login and closes it on logout.
 */
public class DefaultCommandExecutor implements CommandExecutor
{
    private String userId;

    /**
     * Runs the command, a ServerCommand, when a session is active.
     */
    public Object execute(ProductType productType, Object command) throws ServerCommandException
    {
        if (!isActive())
        {
            throw new ServerCommandException("No active session for " + productType + " command "
                    + command.getClass().getName());
        }
        return ((ServerCommand) command).execute();
    }

    /**
     * The registry's component "server/" + name.
     */
    public Object lookup(String name, Class type)
    {
        return Registry.getInstance().lookup("server/" + name);
    }

    public synchronized boolean isActive()
    {
        return userId != null;
    }

    public synchronized void openSession(String userId)
    {
        this.userId = userId;
    }

    public synchronized void closeSession()
    {
        this.userId = null;
    }
}
