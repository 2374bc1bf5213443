// Stand-in for the trading server's product reference: the currency pair a request trades.
package com.db.fxplus.coreserver.trading;

import java.io.Serializable;

public class PR implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String ccyPair;

    public PR(String ccyPair) {
        this.ccyPair = ccyPair;
    }

    public String getCcyPair() {
        return ccyPair;
    }
}
