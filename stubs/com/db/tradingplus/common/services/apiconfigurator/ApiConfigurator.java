// Stand-in for the trading platform's API configuration service: named string properties.
package com.db.tradingplus.common.services.apiconfigurator;

public interface ApiConfigurator
{
    void setProperty(String name, String value);

    /**
     * null when the property was never set.
     */
    String getProperty(String name);

    boolean hasProperty(String name);
}
