// Stand-in for the trading platform's client key: a client id on a server node.
package com.db.tradingplus.common.domain.pk;

import java.io.Serializable;

public class ClientPK implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String clientId;
    private final String nodeId;

    private ClientPK(String clientId, String nodeId)
    {
        this.clientId = clientId;
        this.nodeId = nodeId;
    }

    public static ClientPK valueOf(String clientId, String nodeId)
    {
        return new ClientPK(clientId, nodeId);
    }

    public String getClientId()
    {
        return clientId;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof ClientPK))
        {
            return false;
        }
        ClientPK pk = (ClientPK) other;
        return same(clientId, pk.clientId) && same(nodeId, pk.nodeId);
    }

    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode()
    {
        return (clientId == null ? 0 : clientId.hashCode()) * 31
                + (nodeId == null ? 0 : nodeId.hashCode());
    }

    public String toString()
    {
        return clientId + "@" + nodeId;
    }
}
