// Stand-in for the trading platform's rate type: says whether a traded rate came from the server or the client.
package com.db.abfx.cash.common.domain;

/**
 * Where the rate of a trade request comes from. The two instances compare by identity.
 */
public final class RateType
{
    public static final RateType SERVER_SUPPLIED = new RateType("SERVER_SUPPLIED");
    public static final RateType CLIENT_SUPPLIED = new RateType("CLIENT_SUPPLIED");

    private final String name;

    private RateType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
