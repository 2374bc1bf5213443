// Stand-in for the trading platform's enum base class: named constants registered in their class's Vector.
package com.db.tradingplus.common.util.enum_;

import java.io.Serializable;
import java.util.Vector;

/**
 * Base of type-safe enumerations. Each constant adds itself to the values of its class, so
 * get(values, name) finds it by name.
 */
public class Enum implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    public Enum(Vector values, String name, int index)
    {
        this.name = name;
        values.addElement(this);
    }

    /**
     * The constant of values with this name, or null when there is none.
     */
    public static Object get(Vector values, String name)
    {
        for (int i = 0; i < values.size(); i++)
        {
            Enum value = (Enum) values.elementAt(i);
            if (value.name.equals(name))
            {
                return value;
            }
        }
        return null;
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
