// Stand-in for the trading platform's spot liquidity calculator: configured liquidity less what trades used.
package com.db.abfx.cash.common.service.liquidity;

import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.system.Registry;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Spot liquidity per pair and side in the base currency, the same for every client:
 * <pre>
 * &lt;currencypair name="EURUSD" bid="10000000" ask="10000000"/&gt;
 * </pre>
 * An unknown pair has none. What DefaultSpotLiquidityUsage has used comes off, down to zero.
 */
public class DefaultSpotLiquidityCalculator implements SpotLiquidityCalculator, Configurable
{
    private final Map liquidityByPair = new HashMap();

    public void configure(Configuration config) throws ConfigurationException
    {
        UsedLiquidity.configure(config, liquidityByPair);
    }

    /**
     * A new object on every call, so callers may reduce it.
     */
    public SpotLiquidity getLiquidity(ClientPK clientPK, CcyPair ccyPair)
    {
        DefaultSpotLiquidityUsage usage = (DefaultSpotLiquidityUsage) Registry.getInstance().lookup("SpotLiquidityUsage");
        double[] left = usage.left(liquidityByPair, ccyPair);
        return new SpotLiquidity(left[0], left[1]);
    }
}
