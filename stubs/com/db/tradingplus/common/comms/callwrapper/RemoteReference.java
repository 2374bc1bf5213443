// Stand-in for the trading platform's remote reference: the name of a remote service, equal by name.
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

    public boolean equals(Object other)
    {
        return other instanceof RemoteReference && name.equals(((RemoteReference) other).name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
