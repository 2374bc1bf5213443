// Stand-in for the trading platform's currency pair: "EURUSD" is base EUR, quoted USD; equal by code.
package com.db.tradingplus.common.domain;

import java.io.Serializable;

public class CcyPair implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String code;
    private final Ccy baseCcy;
    private final Ccy quotedCcy;

    private CcyPair(String code)
    {
        this.code = code;
        this.baseCcy = Ccy.createCcy(code.substring(0, 3));
        this.quotedCcy = Ccy.createCcy(code.substring(3));
    }

    /**
     * Throws IllegalArgumentException unless code is six letters: base then quoted currency.
     */
    public static CcyPair createCcyPair(String code)
    {
        if (code == null || code.length() != 6)
        {
            throw new IllegalArgumentException("Invalid currency pair code: " + code);
        }
        return new CcyPair(code);
    }

    public String getCode()
    {
        return code;
    }

    public Ccy getBaseCcy()
    {
        return baseCcy;
    }

    public Ccy getQuotedCcy()
    {
        return quotedCcy;
    }

    public boolean equals(Object other)
    {
        return other instanceof CcyPair && code.equals(((CcyPair) other).code);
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
