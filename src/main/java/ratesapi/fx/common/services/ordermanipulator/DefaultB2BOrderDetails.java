package ratesapi.fx.common.services.ordermanipulator;

import com.db.fxplus.orders.lite.OrderLite;

/**
 * The details of a new or replacing B2B order; wraps the order server's order.
 */
public class DefaultB2BOrderDetails
{
    private final OrderLite delegate;

    public DefaultB2BOrderDetails(OrderLite details)
    {
        this.delegate = details;
    }

    public OrderLite getDelegate()
    {
        return delegate;
    }
}
