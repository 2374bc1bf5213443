// Stand-in for the trading platform's command envelope: a command with the user, client and node sending it.
package com.db.tradingplus.common.command;

import com.db.tradingplus.common.enum_.ProductType;

public class CommandWrapper
{
    private final Object command;
    private final String clientId;
    private final String userId;
    private final String nodeId;

    public CommandWrapper(Object command, ProductType productType, String clientId,
            String userId, String nodeId, boolean hasReplyChannel)
    {
        this.command = command;
        this.clientId = clientId;
        this.userId = userId;
        this.nodeId = nodeId;
    }

    public Object getCommand()
    {
        return command;
    }

    public String getClientId()
    {
        return clientId;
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
