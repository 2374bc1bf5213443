// Stand-in for the trading platform's product kind: the fixed set SPOT, OUTRIGHT, SWAP and SSP, compared by identity.
package com.db.abfx.cash.common.domain;

/**
 * A traded product. The four instances are the only ones, so == compares them.
 */
public final class Product
{
    public static final Product SPOT = new Product("SPOT");
    public static final Product OUTRIGHT = new Product("OUTRIGHT");
    public static final Product SWAP = new Product("SWAP");
    public static final Product SSP = new Product("SSP");

    private final String name;

    private Product(String name)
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
