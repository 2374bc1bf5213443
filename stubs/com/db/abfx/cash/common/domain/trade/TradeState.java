// Stand-in for the trading platform's trade state: the state a trade is in; only BOOKED is used here.
package com.db.abfx.cash.common.domain.trade;

/**
 * State of a trade. Instances compare by identity.
 */
public final class TradeState
{
    public static final TradeState BOOKED = new TradeState("BOOKED");

    private final String name;

    private TradeState(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
