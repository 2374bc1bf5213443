// Stand-in for the trading server's traded product: the pair traded and the price-intervention streams used.
package com.db.fxit.fxplusimpl.coreserver.trading;

import com.db.fxplus.coreserver.trading.PR;
import com.db.fxplus.coreserver.trading.ProductTraded;

import java.io.Serializable;

public class DefaultProductTraded implements ProductTraded, Serializable {
    private static final long serialVersionUID = 1L;

    private final PR pr;
    private boolean spotPI;
    private String spotPIStreamId;
    private boolean fwdPI;
    private String fwdPIStreamId;

    public DefaultProductTraded(PR pr) {
        this.pr = pr;
    }

    public PR getPR() {
        return pr;
    }

    public void setSpotPI(boolean spotPI) {
        this.spotPI = spotPI;
    }

    public void setSpotPIStreamId(String id) {
        this.spotPIStreamId = id;
    }

    public void setFwdPI(boolean fwdPI) {
        this.fwdPI = fwdPI;
    }

    public void setFwdPIStreamId(String id) {
        this.fwdPIStreamId = id;
    }

    public String toString() {
        return "ProductTraded[" + pr.getCcyPair() + " spotPI=" + spotPI + "/" + spotPIStreamId +
            " fwdPI=" + fwdPI + "/" + fwdPIStreamId + "]";
    }
}
