package ratesapi.fx.common.services.ordermanipulator;

import com.db.fxplus.orders.lite.OrderLegLite;

/**
 * One leg of a B2B order as listed by the order server.
 */
public class DefaultB2BOrderLeg
{
    private final OrderLegLite delegate;

    public DefaultB2BOrderLeg(OrderLegLite leg)
    {
        this.delegate = leg;
    }

    public OrderLegLite getDelegate()
    {
        return delegate;
    }
}
