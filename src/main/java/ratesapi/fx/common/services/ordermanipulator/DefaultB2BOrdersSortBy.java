package ratesapi.fx.common.services.ordermanipulator;

import com.db.fxplus.orders.lite.OrdersSortByLite;

/**
 * The order of listed order legs; the wrapped sort gives the SQL order by clause.
 */
public class DefaultB2BOrdersSortBy
{
    private final OrdersSortByLite delegate;

    public DefaultB2BOrdersSortBy(OrdersSortByLite sortBy)
    {
        this.delegate = sortBy;
    }

    public OrdersSortByLite getDelegate()
    {
        return delegate;
    }
}
