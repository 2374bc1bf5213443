// Stand-in for the order server's order leg: a snapshot of an order as listed and published.
package com.db.fxplus.orders.lite;

import java.io.Serializable;

public class OrderLegLite implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String order;

    /**
     * The order as it stands now; later changes to it are not seen here.
     */
    public OrderLegLite(OrderLite order) {
        this.order = order.toString();
    }

    public String toString() {
        return "OrderLeg[" + order + "]";
    }
}
