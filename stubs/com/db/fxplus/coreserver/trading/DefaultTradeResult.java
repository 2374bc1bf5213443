// Stand-in for the trading server's booking result: booked trade, booked SSP legs, or a refusal.
package com.db.fxplus.coreserver.trading;

import com.db.fxplus.entitylite.TradeLite;

import java.util.Arrays;

public class DefaultTradeResult implements TradeResult {
    private final TradeLite trade;
    private final TradeResult[] sspLegs;
    private final BookingException bookingException;

    /**
     * A booked trade.
     */
    public DefaultTradeResult(TradeLite trade) {
        this(trade, null, null);
    }

    /**
     * A booked SSP request: one booked result per leg, in leg order.
     */
    public DefaultTradeResult(TradeResult[] sspLegs) {
        this(null, sspLegs, null);
    }

    /**
     * A refused request.
     */
    public DefaultTradeResult(BookingException bookingException) {
        this(null, null, bookingException);
    }

    private DefaultTradeResult(TradeLite trade, TradeResult[] sspLegs,
        BookingException bookingException) {
        this.trade = trade;
        this.sspLegs = sspLegs;
        this.bookingException = bookingException;
    }

    public boolean isTradeBooked() {
        return bookingException == null;
    }

    public boolean isSsp() {
        return sspLegs != null;
    }

    public TradeResult[] getSspLegs() {
        return sspLegs;
    }

    public TradeLite getTrade() {
        return trade;
    }

    public BookingException getBookingException() {
        return bookingException;
    }

    public String toString() {
        if (bookingException != null) {
            return "TradeResult[refused: " + bookingException + "]";
        }
        if (sspLegs != null) {
            return "TradeResult[booked SSP: " + Arrays.asList(sspLegs) + "]";
        }
        return "TradeResult[booked: " + trade + "]";
    }
}
