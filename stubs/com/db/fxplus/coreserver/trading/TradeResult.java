// Stand-in for the trading server's booking result: the booked trade (or SSP legs) or the refusal.
package com.db.fxplus.coreserver.trading;

import com.db.fxplus.entitylite.TradeLite;

public interface TradeResult {
    boolean isTradeBooked();

    boolean isSsp();

    TradeResult[] getSspLegs();

    TradeLite getTrade();

    BookingException getBookingException();
}
