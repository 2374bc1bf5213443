package ratesapi.fx.common.services.ordermanipulator;

import com.db.tradingplus.common.localisation.ResourceData;

/**
 * The client's copy of the order server's resource data: the key of a message that tells the
 * outcome of an order operation.
 */
public class B2BResourceData
{
    private final String key;

    private B2BResourceData(String key)
    {
        this.key = key;
    }

    /**
     * @return the converted data, or null for null
     */
    public static B2BResourceData convert(ResourceData resourceData)
    {
        return resourceData == null ? null : new B2BResourceData(resourceData.getKey());
    }

    public String toString()
    {
        return "B2BResourceData[key=" + key + "]";
    }
}
