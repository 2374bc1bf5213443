// Stand-in for the trading server's rate requester: keeps the forward data requests until they are cancelled.
package com.db.fxplus.pricing.ratereceiver;

import com.db.fxit.fxplusimpl.coreserver.rfs.DefaultRFDS;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class DefaultRemoteStandardRateRequester implements RemoteStandardRateRequester {
    private static final Log log = LogFactory.getLog(DefaultRemoteStandardRateRequester.class);

    private final List requests = new ArrayList();

    public synchronized Object submitForwardRFDS(DefaultRFDS rfds) {
        requests.add(rfds);
        log.info("Forward data requested: " + rfds);
        return rfds;
    }

    /**
     * Drops one kept request equal to the given one.
     */
    public synchronized void cancelForwardRFDS(DefaultRFDS rfds) {
        if (requests.remove(rfds)) {
            log.info("Forward data cancelled: " + rfds);
        } else {
            log.info("Forward data cancel for no request: " + rfds);
        }
    }
}
