package ratesapi.fx.common.services.ordermanipulator;

import com.db.fxplus.orders.lite.OrderLite;

/**
 * A B2B order as the client sees it; wraps the order server's order.
 */
public class DefaultB2BOrder
{
    private final OrderLite delegate;

    public DefaultB2BOrder(OrderLite order)
    {
        this.delegate = order;
    }

    public OrderLite getDelegate()
    {
        return delegate;
    }
}
