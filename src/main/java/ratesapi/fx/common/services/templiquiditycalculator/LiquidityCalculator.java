/*
 * Decides whether a price's spot and forward liquidity on one market side covers its leg amounts,
 * and resets amounts to that liquidity.
 */
package ratesapi.fx.common.services.templiquiditycalculator;

import com.db.abfx.cash.common.domain.Price;
import com.db.tradingplus.common.domain.MarketSide;

public interface LiquidityCalculator {

	boolean canUseSpotLiquidity(Price price, MarketSide side);

	boolean canUseFwdLiquidity(Price price, MarketSide side);

	void adjustAmounts(Price price, MarketSide side);

}
