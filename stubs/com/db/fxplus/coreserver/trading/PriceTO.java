// Stand-in for the trading server's price transfer object: carries when the client published the price.
package com.db.fxplus.coreserver.trading;

import java.io.Serializable;

public class PriceTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private long publishedByClientTimestamp;

    public void setPublishedByClientTimestamp(long millis) {
        this.publishedByClientTimestamp = millis;
    }

    public String toString() {
        return "PriceTO[publishedByClientTimestamp=" + publishedByClientTimestamp + "]";
    }
}
