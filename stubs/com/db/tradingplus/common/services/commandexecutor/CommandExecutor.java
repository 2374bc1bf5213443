// Stand-in for the trading platform's server session: runs commands and hands out remote services.
package com.db.tradingplus.common.services.commandexecutor;

import com.db.tradingplus.common.command.ServerCommandException;
import com.db.tradingplus.common.enum_.ProductType;

public interface CommandExecutor
{
    Object execute(ProductType productType, Object command) throws ServerCommandException;

    Object lookup(String name, Class type);

    /**
     * True while a user is signed in.
     */
    boolean isActive();
}
