// Stand-in for the pricing library's currency pair static data: decimals and tick sizes.
package com.db.fxplus.pricing.quote;

import java.io.Serializable;

/**
 * A tick size is a power of ten: 4 means one pip is 0.0001.
 */
public class CcyPairData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String ccyPair;
    private final int spotPriceDecimals;
    private final int spotTickSize;
    private final int forwardPointsDecimals;
    private final int forwardPointsTickSize;
    private final int outrightPriceDecimals;

    public CcyPairData(String ccyPair, int spotPriceDecimals, int spotTickSize,
        int forwardPointsDecimals, int forwardPointsTickSize, int outrightPriceDecimals) {
        this.ccyPair = ccyPair;
        this.spotPriceDecimals = spotPriceDecimals;
        this.spotTickSize = spotTickSize;
        this.forwardPointsDecimals = forwardPointsDecimals;
        this.forwardPointsTickSize = forwardPointsTickSize;
        this.outrightPriceDecimals = outrightPriceDecimals;
    }

    public String getCcyPair() {
        return ccyPair;
    }

    public int getSpotPriceDecimals() {
        return spotPriceDecimals;
    }

    public int getSpotTickSize() {
        return spotTickSize;
    }

    public int getForwardPointsDecimals() {
        return forwardPointsDecimals;
    }

    public int getForwardPointsTickSize() {
        return forwardPointsTickSize;
    }

    public int getOutrightPriceDecimals() {
        return outrightPriceDecimals;
    }

    public String toString() {
        return "CcyPairData[" + ccyPair + " spot=" + spotPriceDecimals + "/" + spotTickSize +
            " fwd=" + forwardPointsDecimals + "/" + forwardPointsTickSize + " outright=" +
            outrightPriceDecimals + "]";
    }
}
