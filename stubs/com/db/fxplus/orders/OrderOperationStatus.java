// Stand-in for the order server's operation answer: the order operated on, or the resource data of why not.
package com.db.fxplus.orders;

import com.db.fxplus.orders.lite.OrderLite;
import com.db.tradingplus.common.localisation.ResourceData;

import java.io.Serializable;

public class OrderOperationStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final OrderLite order;
    private final ResourceData resourceData;

    /**
     * A valid operation on the order.
     */
    public OrderOperationStatus(OrderLite order) {
        this.order = order;
        this.resourceData = null;
    }

    /**
     * A refused operation.
     */
    public OrderOperationStatus(ResourceData resourceData) {
        this.order = null;
        this.resourceData = resourceData;
    }

    public boolean isValid() {
        return resourceData == null;
    }

    public ResourceData getResourceData() {
        return resourceData;
    }

    public OrderLite getOrder() {
        return order;
    }
}
