// Stand-in for the order server's order requester: order entry, changes and lists.
package com.db.fxplus.orders.orderreceiver;

import com.db.fxplus.orders.OrderEntryStatus;
import com.db.fxplus.orders.OrderOperationStatus;
import com.db.fxplus.orders.lite.OrderLite;

import java.util.Vector;

/**
 * The *Multiple* calls answer a Vector of OrderOperationStatus, one per id, in order.
 */
public interface RemoteOrderRequester {
    /**
     * @return OrderLegLite elements
     */
    Vector getRangeOfOrdersWithFilterAndSort(String clientId, String whereClause,
        String orderByClause, int fromRow, int toRow);

    String getParentClientId();

    OrderOperationStatus _secure_toggleOrder(String orderId, String userId);

    Vector _secure_toggleMultipleOrders(Vector orderIds);

    OrderOperationStatus _secure_cancelOrder(String orderId, int version, String userId,
        int reason);

    Vector _secure_cancelMultipleOrders(Vector orderIds, Vector versions);

    OrderEntryStatus _secure_enterOrder(OrderLite order, String userId);

    OrderEntryStatus _secure_replaceOrder(String orderId, OrderLite details, String userId);

    OrderOperationStatus _secure_requestOrder(String orderId, String userId);

    Vector _secure_requestMultipleOrders(Vector orderIds);

    OrderOperationStatus _secure_executeOrder(String ccyPairFixId, int amount, String direction,
        char type, double limitPrice, double stopPrice, String userId);

    OrderOperationStatus _secure_routeOrder(String orderId, int version, String userId);

    OrderOperationStatus _secure_modifyOrder(String orderId, String userId);

    Vector getClientsAllowToTradeProduct(String fixProduct);

    /**
     * @return String elements
     */
    Vector getCcyPairsPreferenceByUser(String userId);

    /**
     * @return OrderLocation elements
     */
    Vector getOrderLocations(String userId);

    Vector _secure_acceptMultipleOrders(Vector orderIds);

    OrderOperationStatus _secure_acceptOrder(String orderId, String userId);
}
