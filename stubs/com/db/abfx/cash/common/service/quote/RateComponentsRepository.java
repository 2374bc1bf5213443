// Stand-in for the trading platform's rate components store: base spot rates, shades and settings per pair.
package com.db.abfx.cash.common.service.quote;

import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.domain.PriceConfig;
import com.db.abfx.cash.common.domain.RateComponents;
import com.db.abfx.cash.common.domain.Shade;
import com.db.tradingplus.common.domain.CcyPair;

public interface RateComponentsRepository
{
    CcyPair[] getCcyPairs();

    RateComponents getCurrentRateComponents(CcyPair ccyPair);

    void putBaseSpotRate(BaseSpotRate baseSpotRate);

    void putShade(Shade shade);

    PriceConfig getPriceConfig(CcyPair ccyPair);
}
