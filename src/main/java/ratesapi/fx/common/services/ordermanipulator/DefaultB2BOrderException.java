/*
 * Carries a B2B order failure either as a wrapped Throwable or as localised resource data. It can
 * also link to one further DefaultB2BOrderException through setChainedException, separately from
 * the standard cause.
 */
package ratesapi.fx.common.services.ordermanipulator;

import com.db.tradingplus.common.localisation.ResourceData;

public class DefaultB2BOrderException
        extends Exception
{
    /**
     * When the exception is built this way, getResourceData returns null.
     */
    DefaultB2BOrderException(Throwable throwable)
    {
        super(throwable);
    }

    DefaultB2BOrderException(ResourceData resourceData)
    {
        // The resource key becomes the exception message, and the stored copy is converted to
        // B2BResourceData.
        super(resourceData.getKey());
        this.resourceData = B2BResourceData.convert(resourceData);
    }

    public B2BResourceData getResourceData()
    {
        return resourceData;
    }

    public void setChainedException(DefaultB2BOrderException chainedException)
    {
        this.chainedException = chainedException;
    }

    public DefaultB2BOrderException getChainedException()
    {
        return chainedException;
    }

    private static final long serialVersionUID = -1706638701052062195L;
    private B2BResourceData resourceData;
    private DefaultB2BOrderException chainedException;
}
