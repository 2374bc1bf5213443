// Stand-in for the trading server's modification answer: the trade id, and the refusal if any.
package com.db.fxit.fxplusimpl.coreserver.trading;

import com.db.fxplus.coreserver.trading.BookingException;
import com.db.fxplus.coreserver.trading.ModificationTradeResult;

public class DefaultModificationTradeResult implements ModificationTradeResult {
    private final String tradeId;
    private final BookingException exception;

    /**
     * @param exception null when the modification was accepted
     */
    public DefaultModificationTradeResult(String tradeId, BookingException exception) {
        this.tradeId = tradeId;
        this.exception = exception;
    }

    public String toString() {
        return "ModificationTradeResult[trade=" + tradeId +
            (exception == null ? " accepted" : " refused: " + exception) + "]";
    }
}
