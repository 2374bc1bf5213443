// Stand-in for the trading platform's client type: which kind of front end signs in.
package com.db.tradingplus.common.enum_;

import com.db.tradingplus.common.util.enum_.Enum;

import java.util.Vector;

public class GuiType extends Enum
{
    private static final long serialVersionUID = 1L;

    private static Vector values = new Vector();

    public static final GuiType B2B_CLIENT = new GuiType("B2B_CLIENT", 0);

    private GuiType(String name, int index)
    {
        super(values, name, index);
    }
}
