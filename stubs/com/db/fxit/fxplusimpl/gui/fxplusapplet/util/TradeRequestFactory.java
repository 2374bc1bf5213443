// Stand-in for the trading platform's trade request factory: fills a trade request from the booker's figures.
package com.db.fxit.fxplusimpl.gui.fxplusapplet.util;

import com.db.abfx.cash.common.domain.Product;
import com.db.fxplus.coreserver.trading.DefaultTradeRequest;
import com.db.fxplus.coreserver.trading.TradeRequest;
import com.db.fxplus.util.ValidationException;

/**
 * buySell is the client's side of the base currency ('B'/'S'), leftRight the currency of the
 * amount ('L' base, 'R' quoted). The Object arguments are unknown and always null; they, the
 * forward id, the trade type and the intervention flag are not kept (no one reads them back).
 */
public class TradeRequestFactory {
    /** The near tenor of a spot request. */
    public static final String SPOT_TENOR = "SPOT";

    public static TradeRequest createSpotTradeRequest(String id, double spotRate, String ccyPair,
        char buySell, char leftRight, double amount, String userId, String clientId,
        String tradeType, boolean intervention) {
        return new DefaultTradeRequest(Product.SPOT, id, ccyPair, buySell, leftRight, amount,
            spotRate, SPOT_TENOR, spotRate, null, 0, 0, userId, clientId);
    }

    /**
     * @param rate the all-in outright rate
     */
    public static TradeRequest createOutrightTradeRequest(String id, double spotRate,
        String ccyPair, char buySell, char leftRight, double amount, String fwdId, String tenor,
        Object arg9, double rate, String userId, String clientId, String tradeType,
        boolean intervention, Object arg15) {
        return new DefaultTradeRequest(Product.OUTRIGHT, id, ccyPair, buySell, leftRight, amount,
            spotRate, tenor, rate, null, 0, 0, userId, clientId);
    }

    /**
     * @throws ValidationException when the near and far tenors are the same
     */
    public static TradeRequest createSwapTradeRequest(String id, double spotRate, String ccyPair,
        char buySell, char leftRight, double amount, String fwdId, String nearTenor, Object arg9,
        double nearRate, String farTenor, Object arg12, double farRate, double farAmount,
        String userId, String clientId, String tradeType, boolean intervention)
        throws ValidationException {
        if (nearTenor.equals(farTenor)) {
            throw new ValidationException("Swap near and far tenors are the same: " + nearTenor);
        }
        return new DefaultTradeRequest(Product.SWAP, id, ccyPair, buySell, leftRight, amount,
            spotRate, nearTenor, nearRate, farTenor, farRate, farAmount, userId, clientId);
    }
}
