// Stand-in for the trading platform's localised message: a resource key.
package com.db.tradingplus.common.localisation;

import java.io.Serializable;

public class ResourceData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String key;

    public ResourceData(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
