// Stand-in for the trading platform's spot liquidity calculator: spot liquidity left per pair and side.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;

public interface SpotLiquidityCalculator
{
    SpotLiquidity getLiquidity(ClientPK clientPK, CcyPair ccyPair);
}
