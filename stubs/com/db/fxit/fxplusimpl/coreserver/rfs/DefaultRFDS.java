// Stand-in for the trading server's request for forward data: who asks for a pair's forward points.
package com.db.fxit.fxplusimpl.coreserver.rfs;

import java.io.Serializable;

/**
 * Equal when all four values are equal, so a cancel names the request that was submitted.
 */
public class DefaultRFDS implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String clientId;
    private final String ccyPair;
    private final boolean flag;

    public DefaultRFDS(String userId, String clientId, String ccyPair, boolean flag) {
        this.userId = userId;
        this.clientId = clientId;
        this.ccyPair = ccyPair;
        this.flag = flag;
    }

    public boolean equals(Object other) {
        if (!(other instanceof DefaultRFDS)) {
            return false;
        }
        DefaultRFDS rfds = (DefaultRFDS) other;
        return same(userId, rfds.userId) && same(clientId, rfds.clientId) &&
            same(ccyPair, rfds.ccyPair) && flag == rfds.flag;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return ccyPair == null ? 0 : ccyPair.hashCode();
    }

    public String toString() {
        return "RFDS[" + ccyPair + " user=" + userId + " client=" + clientId + " flag=" + flag +
            "]";
    }
}
