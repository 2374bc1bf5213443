// Stand-in for the trading platform's command envelope: a command with the user and node sending it.
package com.db.tradingplus.common.command;

import com.db.tradingplus.common.enum_.ProductType;

public class CommandWrapper
{
    private final Object command;
    private final String userId;
    private final String nodeId;

    public CommandWrapper(Object command, ProductType productType, String clientId,
            String userId, String nodeId, boolean hasReplyChannel)
    {
        this.command = command;
        this.userId = userId;
        this.nodeId = nodeId;
    }

    public Object getCommand()
    {
        return command;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getNodeId()
    {
        return nodeId;
    }
}
