/*
 * Declares the order-management operations for B2B orders. These cover querying a filtered, sorted
 * range of order legs and entering, modifying, replacing, toggling, requesting, routing,
 * executing, cancelling and accepting orders. They also look up the parent client, the clients
 * allowed to trade a product, the currency-pair preferences and the order locations. Toggle,
 * cancel, request and accept each have a counterpart that takes an array of ids, and
 * B2BOrderListener registration lets callers observe orders. Every method except
 * removeOrderListener declares DefaultB2BOrderException.
 */
package ratesapi.fx.common.services.ordermanipulator;

import java.util.Vector;

public interface OrderManipulator
{
    /**
     * from and to bound the slice of matching legs that is returned after filtering and sorting.
     */
    public DefaultB2BOrderLeg[] getRangeOfOrdersWithFilterAndSort(
            DefaultB2BOrderLegFilter filter, DefaultB2BOrdersSortBy sortby, int from, int to)
            throws DefaultB2BOrderException;

    public String getParentClientId() throws DefaultB2BOrderException;

    public void toggleOrder(String orderId) throws DefaultB2BOrderException;

    public void toggleMultipleOrders(String[] orderIds) throws DefaultB2BOrderException;

    /**
     * Cancel and route take the order version alongside its id, and cancelMultipleOrders takes a
     * separate int array of versions.
     */
    public void cancelOrder(String orderId, int version)
            throws DefaultB2BOrderException;

    public void cancelMultipleOrders(String[] orderIds, int[] versions)
            throws DefaultB2BOrderException;

    public void enterOrder(DefaultB2BOrder order)
            throws DefaultB2BOrderException;

    /**
     * Unlike the DefaultB2BOrder overload, entering an order from its details returns
     * B2BResourceData, as replaceOrder does.
     */
    public B2BResourceData enterOrder(DefaultB2BOrderDetails orderDetails)
            throws DefaultB2BOrderException;

    public void requestOrder(String orderId) throws DefaultB2BOrderException;

    public void requestMultipleOrders(String[] orderIds)
            throws DefaultB2BOrderException;

    public void executeOrder(String ccyPairFixId, int amount, String direction,
                             char type, double limitPrice, double stopPrice)
            throws DefaultB2BOrderException;

    public void routeOrder(String orderId, int version)
            throws DefaultB2BOrderException;

    public Vector getClientsAllowToTradeProduct(String productId)
            throws DefaultB2BOrderException;

    public DefaultB2BOrder modifyOrder(String orderId)
            throws DefaultB2BOrderException;

    public B2BResourceData replaceOrder(String orderId,
                                        DefaultB2BOrderDetails orderDetail)
            throws DefaultB2BOrderException;

    public String[] getCcyPairsPreference() throws DefaultB2BOrderException;

    public String[] getOrderLocations() throws DefaultB2BOrderException;

    public void addOrderListener(B2BOrderListener listener)
            throws DefaultB2BOrderException;

    public void removeOrderListener(B2BOrderListener listener);

    public void acceptMultipleOrders(String[] orderIds)
            throws DefaultB2BOrderException;

    public void acceptOrder(String orderId) throws DefaultB2BOrderException;
}
