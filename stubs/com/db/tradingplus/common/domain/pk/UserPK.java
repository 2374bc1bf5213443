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
}
