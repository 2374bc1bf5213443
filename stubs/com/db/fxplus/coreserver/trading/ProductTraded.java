// Stand-in for the trading server's traded product of a request.
package com.db.fxplus.coreserver.trading;

public interface ProductTraded {
    PR getPR();
}
