// Stand-in for the trading server's blotter filter: keeps its criteria; the trade date range is read.
package com.db.fxplus.coreserver.trading;

import java.util.Arrays;
import java.util.Date;

/**
 * Fifteen criteria, of which only the trade date range (3rd and 4th) has a known meaning; the
 * others are kept as given.
 */
public class TradeFilter {
    private final Object[] criteria;
    private final Date fromDate;
    private final Date toDate;

    public TradeFilter(Object a1, Object a2, Date fromDate, Date toDate, Object a5, Object a6,
        Object a7, Object a8, Object a9, Object a10, Object a11, Object a12, Object a13,
        Object a14, Object a15) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.criteria = new Object[] { a1, a2, fromDate, toDate, a5, a6, a7, a8, a9, a10, a11,
            a12, a13, a14, a15 };
    }

    /**
     * @return the first trade date, or null for no lower bound
     */
    public Date getFromDate() {
        return fromDate;
    }

    /**
     * @return the last trade date, or null for no upper bound
     */
    public Date getToDate() {
        return toDate;
    }

    public String toString() {
        return "TradeFilter" + Arrays.asList(criteria);
    }
}
