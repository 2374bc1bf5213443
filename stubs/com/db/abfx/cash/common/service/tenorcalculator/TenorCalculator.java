// Stand-in for the trading platform's tenor calculator: turns tenors such as SPOT or 1M into value dates.
package com.db.abfx.cash.common.service.tenorcalculator;

import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;

public interface TenorCalculator
{
    boolean canResolve(CcyPair ccyPair, String tenor);

    FinDate resolveTenor(CcyPair ccyPair, String tenor);
}
