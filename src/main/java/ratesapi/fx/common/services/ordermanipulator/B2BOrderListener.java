package ratesapi.fx.common.services.ordermanipulator;

/**
 * Told of the order legs the order server publishes to the client (new or changed orders).
 *
 * @see OrderManipulator#addOrderListener(B2BOrderListener)
 */
public interface B2BOrderListener
{
    public void onOrderLeg(DefaultB2BOrderLeg orderLeg);
}
