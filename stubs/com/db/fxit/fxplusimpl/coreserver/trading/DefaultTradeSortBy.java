// Stand-in for the trading server's blotter sort order: keeps the columns and directions in order.
package com.db.fxit.fxplusimpl.coreserver.trading;

import com.db.fxplus.coreserver.trading.TradeSortBy;

import java.util.ArrayList;
import java.util.List;

public class DefaultTradeSortBy implements TradeSortBy {
    private final List columns = new ArrayList();
    private final List ascending = new ArrayList();

    public void addOrderBy(byte column, boolean ascending) {
        this.columns.add(Byte.valueOf(column));
        this.ascending.add(Boolean.valueOf(ascending));
    }

    public int getOrderByCount() {
        return columns.size();
    }

    public boolean isAscending(int index) {
        return ((Boolean) ascending.get(index)).booleanValue();
    }

    public String toString() {
        return "TradeSortBy[columns=" + columns + ", ascending=" + ascending + "]";
    }
}
