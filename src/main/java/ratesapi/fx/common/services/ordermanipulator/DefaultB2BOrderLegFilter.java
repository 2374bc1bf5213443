package ratesapi.fx.common.services.ordermanipulator;

import com.db.fxplus.orders.lite.OrderLegFilterLite;

/**
 * Which order legs to list; the wrapped filter gives the SQL where clause.
 */
public class DefaultB2BOrderLegFilter
{
    private final OrderLegFilterLite delegate;

    public DefaultB2BOrderLegFilter(OrderLegFilterLite filter)
    {
        this.delegate = filter;
    }

    public OrderLegFilterLite getDelegate()
    {
        return delegate;
    }
}
