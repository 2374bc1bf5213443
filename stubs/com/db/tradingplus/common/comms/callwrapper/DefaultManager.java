// Stand-in for the trading platform's remote call manager: binds remote references to in-process server objects.
package com.db.tradingplus.common.comms.callwrapper;

import com.db.tradingplus.common.comms.nirvana.ChannelFactory;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.threadpool.ThreadPool;
import com.db.tradingplus.common.util.uid.DefaultGUIDFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The server objects live in this process, so calls need no ids, threads, channels or timeouts:
 * a reference is bound to the registry's component "server/" + its name.
 */
public class DefaultManager
{
    private final Map bound = new HashMap();
    private final Properties properties = new Properties();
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
        Object remote = bound.get(reference);
        if (remote == null)
        {
            remote = Registry.getInstance().lookup("server/" + reference.getName());
            bound.put(reference, remote);
        }
        return remote;
    }

    public synchronized void unbind(RemoteReference reference)
    {
        bound.remove(reference);
    }

    public synchronized void shutdown()
    {
        bound.clear();
        shutdown = true;
    }

    public synchronized void setProperty(String name, String value)
    {
        properties.setProperty(name, value);
    }
}
