// Stand-in for the trading server's answer to a trade modification.
package com.db.fxplus.coreserver.trading;

public interface ModificationTradeResult {
}
