// Stand-in for the trading platform's channel names: builds a node's channel names.
package com.db.tradingplus.common.comms.realm;

public class ChannelNameFactory
{
    private ChannelNameFactory()
    {
    }

    public static String createSGFwdChannel(String nodeId, String spreadGroupId)
    {
        return "/" + nodeId + "/sg/" + spreadGroupId + "/fwd";
    }

    public static String createWebSynchChannel(String nodeId)
    {
        return "/" + nodeId + "/websynch";
    }
}
