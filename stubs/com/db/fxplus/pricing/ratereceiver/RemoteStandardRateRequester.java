// Stand-in for the trading server's rate requester: forward data requests.
package com.db.fxplus.pricing.ratereceiver;

import com.db.fxit.fxplusimpl.coreserver.rfs.DefaultRFDS;

public interface RemoteStandardRateRequester {
    /**
     * @return the accepted request, or null when refused
     */
    Object submitForwardRFDS(DefaultRFDS rfds);

    void cancelForwardRFDS(DefaultRFDS rfds);
}
