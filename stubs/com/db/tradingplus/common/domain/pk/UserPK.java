// Stand-in for the trading platform's user key: a user id on a server node.
package com.db.tradingplus.common.domain.pk;

import java.io.Serializable;

public class UserPK implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String nodeId;

    private UserPK(String userId, String nodeId)
    {
        this.userId = userId;
        this.nodeId = nodeId;
    }

    public static UserPK valueOf(String userId, String nodeId)
    {
        return new UserPK(userId, nodeId);
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof UserPK))
        {
            return false;
        }
        UserPK pk = (UserPK) other;
        return same(userId, pk.userId) && same(nodeId, pk.nodeId);
    }

    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode()
    {
        return (userId == null ? 0 : userId.hashCode()) * 31
                + (nodeId == null ? 0 : nodeId.hashCode());
    }

    public String toString()
    {
        return userId + "@" + nodeId;
    }
}
