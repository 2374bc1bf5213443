// Stand-in for the trading platform's remote call manager: finds the in-process server object a remote reference names.
package com.db.tradingplus.common.comms.callwrapper;

import com.db.tradingplus.common.comms.nirvana.ChannelFactory;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.threadpool.ThreadPool;
import com.db.tradingplus.common.util.uid.DefaultGUIDFactory;

/**
 * The server objects live in this process, so calls need no ids, threads, channels, timeouts or
 * properties: a reference names the registry's component "server/" + its name.
 */
public class DefaultManager
{
    private boolean shutdown;

    public DefaultManager(DefaultGUIDFactory guidFactory, ThreadPool threadPool,
            ChannelFactory channelFactory, String channel, long timeout)
    {
    }

    public DefaultManager(DefaultGUIDFactory guidFactory, ThreadPool threadPool,
            ChannelFactory channelFactory, String channel, long timeout, int arg6)
    {
    }

    /**
     * The server object of reference; throws CallWrapperException after shutdown.
     */
    public synchronized Object lookup(RemoteReference reference, Class type)
    {
        if (shutdown)
        {
            throw new CallWrapperException("Manager is shut down, cannot look up " + reference);
        }
        return Registry.getInstance().lookup("server/" + reference.getName());
    }

    public void unbind(RemoteReference reference)
    {
    }

    public synchronized void shutdown()
    {
        shutdown = true;
    }

    public void setProperty(String name, String value)
    {
    }
}
