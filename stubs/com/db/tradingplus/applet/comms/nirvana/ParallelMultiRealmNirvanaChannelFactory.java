// Stand-in for the trading platform's multi-realm channel factory: keeps its realm urls; nothing to connect in process.
package com.db.tradingplus.applet.comms.nirvana;

import com.db.tradingplus.common.comms.nirvana.ChannelFactory;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.Arrays;

public class ParallelMultiRealmNirvanaChannelFactory implements ChannelFactory
{
    private static final Log log =
            LogFactory.getLog(ParallelMultiRealmNirvanaChannelFactory.class);

    private final String[] realmUrls;
    private final String sessionOrUserId;

    public ParallelMultiRealmNirvanaChannelFactory(String[] realmUrls, String sessionOrUserId)
    {
        this.realmUrls = realmUrls;
        this.sessionOrUserId = sessionOrUserId;
    }

    public void shutdown()
    {
        log.debug("Channel factory of " + sessionOrUserId + " on realms "
                + Arrays.asList(realmUrls) + " shut down");
    }
}
