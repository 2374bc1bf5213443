// Stand-in for the trading platform's static data: currency pair data by pair code.
package com.db.fxplus.entity.manager;

import com.db.fxplus.pricing.quote.CcyPairData;

public interface StaticDataRepository {
    /**
     * @return the pair's data, or null for an unknown pair
     */
    CcyPairData getCcyPairData(String ccyPair);
}
