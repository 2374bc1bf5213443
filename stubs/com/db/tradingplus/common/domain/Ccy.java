// Stand-in for the trading platform's currency: a three-letter code, equal by code.
package com.db.tradingplus.common.domain;

import java.io.Serializable;

public class Ccy implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String code;

    private Ccy(String code)
    {
        this.code = code;
    }

    /**
     * Throws IllegalArgumentException unless code has three letters.
     */
    public static Ccy createCcy(String code)
    {
        if (code == null || code.length() != 3)
        {
            throw new IllegalArgumentException("Invalid currency code: " + code);
        }
        return new Ccy(code);
    }

    public String getCode()
    {
        return code;
    }

    public boolean equals(Object other)
    {
        return other instanceof Ccy && code.equals(((Ccy) other).code);
    }

    public int hashCode()
    {
        return code.hashCode();
    }

    public String toString()
    {
        return code;
    }
}
