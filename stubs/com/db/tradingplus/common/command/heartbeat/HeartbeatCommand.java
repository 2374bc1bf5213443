// Stand-in for the trading platform's heartbeat: a server command that answers itself.
package com.db.tradingplus.common.command.heartbeat;

import com.db.tradingplus.common.command.ServerCommand;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

/**
 * The command executor refuses it when no session is active, so an answer means the session
 * is alive.
 */
public class HeartbeatCommand implements ServerCommand
{
    private static final Log log = LogFactory.getLog(HeartbeatCommand.class);

    private int lastHeartbeatTimeInMillis;

    public void setRegularHeartbeat(boolean regular)
    {
    }

    public void setLastHeartbeatTimeInMillis(int millis)
    {
        this.lastHeartbeatTimeInMillis = millis;
    }

    /**
     * The server logs each heartbeat it answers, with the time the client took for the last one.
     */
    public Object execute()
    {
        log.info("Heartbeat answered, the last one took " + lastHeartbeatTimeInMillis + " ms");
        return this;
    }
}
