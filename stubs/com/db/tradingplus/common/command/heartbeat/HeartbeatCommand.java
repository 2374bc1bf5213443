// Stand-in for the trading platform's heartbeat: a server command that answers itself.
package com.db.tradingplus.common.command.heartbeat;

import com.db.tradingplus.common.command.ServerCommand;

/**
 * The command executor refuses it when no session is active, so an answer means the session
 * is alive.
 */
public class HeartbeatCommand implements ServerCommand
{
    private boolean regularHeartbeat;
    private int lastHeartbeatTimeInMillis;

    public void setRegularHeartbeat(boolean regular)
    {
        this.regularHeartbeat = regular;
    }

    public void setLastHeartbeatTimeInMillis(int millis)
    {
        this.lastHeartbeatTimeInMillis = millis;
    }

    public Object execute()
    {
        return this;
    }
}
