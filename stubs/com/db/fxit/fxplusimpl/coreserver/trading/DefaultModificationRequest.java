// Stand-in for the trading server's trade modification request: which trade, and the new figures.
package com.db.fxit.fxplusimpl.coreserver.trading;

import java.io.Serializable;

/**
 * Arguments 3, 6 and 11 have no known meaning (the booker passes null, "" and null); they are not
 * kept.
 */
public class DefaultModificationRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private final char type;
    private final String userId;
    private final String clientId;
    private final String tradeId;
    private final String tradeRef;
    private final double oldNominal;
    private final double farRate;
    private final double nominalDifference;

    public DefaultModificationRequest(char type, String userId, Object arg3, String clientId,
        String tradeId, String arg6, String tradeRef, double oldNominal, double farRate,
        double nominalDifference, Object arg11) {
        this.type = type;
        this.userId = userId;
        this.clientId = clientId;
        this.tradeId = tradeId;
        this.tradeRef = tradeRef;
        this.oldNominal = oldNominal;
        this.farRate = farRate;
        this.nominalDifference = nominalDifference;
    }

    public String getTradeId() {
        return tradeId;
    }

    public String toString() {
        return "ModificationRequest[type=" + type + " trade=" + tradeId + " ref=" + tradeRef +
            " user=" + userId + " client=" + clientId + " oldNominal=" + oldNominal +
            " farRate=" + farRate + " nominalDifference=" + nominalDifference + "]";
    }
}
