// Stand-in for the trading server's blotter sort order: columns with their direction.
package com.db.fxplus.coreserver.trading;

public interface TradeSortBy {
    void addOrderBy(byte column, boolean ascending);
}
