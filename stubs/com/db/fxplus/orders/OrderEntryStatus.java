// Stand-in for the order server's entry answer: valid, or the resource data of why not.
package com.db.fxplus.orders;

import com.db.tradingplus.common.localisation.ResourceData;

import java.io.Serializable;

public class OrderEntryStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ResourceData resourceData;

    /**
     * @param resourceData null for a valid entry
     */
    public OrderEntryStatus(ResourceData resourceData) {
        this.resourceData = resourceData;
    }

    public boolean isValid() {
        return resourceData == null;
    }

    public ResourceData getResourceData() {
        return resourceData;
    }
}
