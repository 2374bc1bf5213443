// Stand-in for the trading platform's product type: the product line a server command is sent for.
package com.db.tradingplus.common.enum_;

import com.db.tradingplus.common.util.enum_.Enum;

import java.util.Vector;

public class ProductType extends Enum
{
    private static final long serialVersionUID = 1L;

    private static Vector values = new Vector();

    public static final ProductType FX = new ProductType("FX", 0);
    public static final ProductType TPLUS = new ProductType("TPLUS", 1);

    private ProductType(String name, int index)
    {
        super(values, name, index);
    }
}
