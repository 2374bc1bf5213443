// Stand-in for the trading platform's toString helper: builds "Owner[name=value, ...]".
package com.db.tradingplus.common.util;

import java.util.Arrays;

public class Stringifier
{
    private final StringBuffer buffer = new StringBuffer();
    private boolean empty = true;

    /**
     * Starts with the owner's class name without its package.
     */
    public Stringifier(Object owner)
    {
        String name = owner.getClass().getName();
        buffer.append(name.substring(name.lastIndexOf('.') + 1)).append('[');
    }

    /**
     * Arrays are shown element by element.
     */
    public Stringifier add(String name, Object value)
    {
        if (value instanceof Object[])
        {
            return append(name, Arrays.asList((Object[]) value).toString());
        }
        return append(name, String.valueOf(value));
    }

    public Stringifier add(String name, boolean value)
    {
        return append(name, String.valueOf(value));
    }

    public Stringifier add(String name, int value)
    {
        return append(name, String.valueOf(value));
    }

    public Stringifier add(String name, double value)
    {
        return append(name, String.valueOf(value));
    }

    private Stringifier append(String name, String value)
    {
        if (!empty)
        {
            buffer.append(", ");
        }
        buffer.append(name).append('=').append(value);
        empty = false;
        return this;
    }

    public String toString()
    {
        return buffer.toString() + "]";
    }
}
