// Stand-in for the trading platform's remote reference: the name of a remote service.
package com.db.tradingplus.common.comms.callwrapper;

public class RemoteReference
{
    private final String name;

    public RemoteReference(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}
