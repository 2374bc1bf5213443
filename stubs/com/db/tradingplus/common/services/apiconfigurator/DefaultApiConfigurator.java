// Stand-in for the trading platform's API configuration service: keeps the properties it is given.
package com.db.tradingplus.common.services.apiconfigurator;

import java.util.Hashtable;
import java.util.Map;

public class DefaultApiConfigurator implements ApiConfigurator
{
    private final Map properties = new Hashtable();

    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    public String getProperty(String name)
    {
        return (String) properties.get(name);
    }

    public boolean hasProperty(String name)
    {
        return properties.containsKey(name);
    }
}
