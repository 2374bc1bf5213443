// Stand-in for the order server's order requester: keeps the orders in memory and changes them on request.
package com.db.fxplus.orders.orderreceiver;

import com.db.fxplus.orders.OrderEntryStatus;
import com.db.fxplus.orders.OrderLocation;
import com.db.fxplus.orders.OrderOperationStatus;
import com.db.fxplus.orders.lite.OrderLegLite;
import com.db.fxplus.orders.lite.OrderLite;
import com.db.tradingplus.common.localisation.ResourceData;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.comms.DefaultMessageSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Reads &lt;parentClientId&gt;, &lt;client id=".."/&gt; (the clients allowed to trade any
 * product) and &lt;location name=".."/&gt; children. An order is WORKING when entered; toggling
 * suspends or resumes it; request, accept and route move it to REQUESTED, ACCEPTED, ROUTED;
 * cancel ends it (CANCELLED). An executed order is EXECUTED at once. Ended orders take no more
 * operations. Every change makes a new version and is published to the registry's
 * "MessageSubscriber" as an "orderLegLite" message.
 */
public class DefaultRemoteOrderRequester implements RemoteOrderRequester, Configurable {
    private static final Log log = LogFactory.getLog(DefaultRemoteOrderRequester.class);
    private static final String ORDER_MESSAGE = "orderLegLite";
    private static final String WORKING = "WORKING";
    private static final String SUSPENDED = "SUSPENDED";
    private static final String CANCELLED = "CANCELLED";
    private static final String EXECUTED = "EXECUTED";
    /** Marks an operation that toggles between WORKING and SUSPENDED. */
    private static final String TOGGLE = "TOGGLE";
    /** Marks an operation that does not check the version. */
    private static final int ANY_VERSION = -1;

    private String parentClientId = "";
    private final Vector clients = new Vector();
    private final Vector locations = new Vector();
    /** the orders in entry order */
    private final List orders = new ArrayList();
    private final Map ordersById = new HashMap();
    private int lastOrderId;

    public void configure(Configuration config) throws ConfigurationException {
        parentClientId = config.getChild("parentClientId").getValue("");
        Configuration[] c = config.getChildren("client");
        for (int i = 0; i < c.length; i++) {
            clients.add(c[i].getAttribute("id"));
        }
        Configuration[] l = config.getChildren("location");
        for (int i = 0; i < l.length; i++) {
            locations.add(new OrderLocation(l[i].getAttribute("name")));
        }
    }

    /**
     * The legs of all kept orders in entry order, rows fromRow (from 0, included) to toRow
     * (excluded). The SQL clauses are only logged, not applied.
     */
    public synchronized Vector getRangeOfOrdersWithFilterAndSort(String clientId,
        String whereClause, String orderByClause, int fromRow, int toRow) {
        log.debug("Orders for " + clientId + " where [" + whereClause + "] order by [" +
            orderByClause + "] rows " + fromRow + ".." + toRow);
        Vector legs = new Vector();
        for (int i = Math.max(fromRow, 0); i < Math.min(toRow, orders.size()); i++) {
            legs.add(new OrderLegLite((OrderLite) orders.get(i)));
        }
        return legs;
    }

    public String getParentClientId() {
        return parentClientId;
    }

    public OrderOperationStatus _secure_toggleOrder(String orderId, String userId) {
        return operate(orderId, ANY_VERSION, TOGGLE);
    }

    public Vector _secure_toggleMultipleOrders(Vector orderIds) {
        return operateAll(orderIds, null, TOGGLE);
    }

    public OrderOperationStatus _secure_cancelOrder(String orderId, int version, String userId,
        int reason) {
        return operate(orderId, version, CANCELLED);
    }

    public Vector _secure_cancelMultipleOrders(Vector orderIds, Vector versions) {
        return operateAll(orderIds, versions, CANCELLED);
    }

    /**
     * Keeps a copy of the order, entered as WORKING.
     */
    public OrderEntryStatus _secure_enterOrder(OrderLite order, String userId) {
        publish(enter(new OrderLite(order), userId, WORKING));
        return new OrderEntryStatus(null);
    }

    public OrderEntryStatus _secure_replaceOrder(String orderId, OrderLite details,
        String userId) {
        OrderLite order;
        synchronized (this) {
            order = (OrderLite) ordersById.get(orderId);
            ResourceData refusal = check(order, ANY_VERSION);
            if (refusal != null) {
                return new OrderEntryStatus(refusal);
            }
            order.replace(details);
        }
        publish(order);
        return new OrderEntryStatus(null);
    }

    public OrderOperationStatus _secure_requestOrder(String orderId, String userId) {
        return operate(orderId, ANY_VERSION, "REQUESTED");
    }

    public Vector _secure_requestMultipleOrders(Vector orderIds) {
        return operateAll(orderIds, null, "REQUESTED");
    }

    public OrderOperationStatus _secure_executeOrder(String ccyPairFixId, int amount,
        String direction, char type, double limitPrice, double stopPrice, String userId) {
        OrderLite order = enter(new OrderLite(ccyPairFixId, amount, direction, type, limitPrice,
            stopPrice), userId, EXECUTED);
        publish(order);
        return new OrderOperationStatus(order);
    }

    public OrderOperationStatus _secure_routeOrder(String orderId, int version, String userId) {
        return operate(orderId, version, "ROUTED");
    }

    /**
     * Gives the live order to be changed; the order itself is not changed here.
     */
    public synchronized OrderOperationStatus _secure_modifyOrder(String orderId, String userId) {
        OrderLite order = (OrderLite) ordersById.get(orderId);
        ResourceData refusal = check(order, ANY_VERSION);
        return refusal == null ? new OrderOperationStatus(order) :
            new OrderOperationStatus(refusal);
    }

    public Vector getClientsAllowToTradeProduct(String fixProduct) {
        return new Vector(clients);
    }

    /**
     * The pairs of the user's orders, each once, in entry order.
     */
    public synchronized Vector getCcyPairsPreferenceByUser(String userId) {
        Vector pairs = new Vector();
        for (int i = 0; i < orders.size(); i++) {
            OrderLite order = (OrderLite) orders.get(i);
            if (userId != null && userId.equals(order.getUserId()) &&
                !pairs.contains(order.getCcyPair())) {
                pairs.add(order.getCcyPair());
            }
        }
        return pairs;
    }

    public Vector getOrderLocations(String userId) {
        return new Vector(locations);
    }

    public Vector _secure_acceptMultipleOrders(Vector orderIds) {
        return operateAll(orderIds, null, "ACCEPTED");
    }

    public OrderOperationStatus _secure_acceptOrder(String orderId, String userId) {
        return operate(orderId, ANY_VERSION, "ACCEPTED");
    }

    private synchronized OrderLite enter(OrderLite order, String userId, String state) {
        order.enter("O" + (++lastOrderId), userId, state);
        orders.add(order);
        ordersById.put(order.getOrderId(), order);
        log.info("Order entered: " + order);
        return order;
    }

    /**
     * @param versions Integer per id, or null for no version check
     */
    private Vector operateAll(Vector orderIds, Vector versions, String state) {
        Vector statuses = new Vector();
        for (int i = 0; i < orderIds.size(); i++) {
            int version = versions == null ? ANY_VERSION :
                ((Integer) versions.get(i)).intValue();
            statuses.add(operate((String) orderIds.get(i), version, state));
        }
        return statuses;
    }

    private OrderOperationStatus operate(String orderId, int version, String state) {
        OrderLite order;
        synchronized (this) {
            order = (OrderLite) ordersById.get(orderId);
            ResourceData refusal = check(order, version);
            if (refusal == null && TOGGLE.equals(state)) {
                if (WORKING.equals(order.getState())) {
                    state = SUSPENDED;
                } else if (SUSPENDED.equals(order.getState())) {
                    state = WORKING;
                } else {
                    refusal = new ResourceData("orders.cannotToggle");
                }
            }
            if (refusal != null) {
                log.info("Order " + orderId + " not " + state + ": " + refusal.getKey());
                return new OrderOperationStatus(refusal);
            }
            order.changeState(state);
        }
        publish(order);
        return new OrderOperationStatus(order);
    }

    private static ResourceData check(OrderLite order, int version) {
        if (order == null) {
            return new ResourceData("orders.unknownOrder");
        }
        if (CANCELLED.equals(order.getState()) || EXECUTED.equals(order.getState())) {
            return new ResourceData("orders.orderEnded");
        }
        if (version != ANY_VERSION && version != order.getVersion()) {
            return new ResourceData("orders.versionChanged");
        }
        return null;
    }

    private static void publish(OrderLite order) {
        ((DefaultMessageSubscriber) Registry.getInstance().lookup("MessageSubscriber")).
            publishClientMessage(ORDER_MESSAGE, new OrderLegLite(order));
    }
}
