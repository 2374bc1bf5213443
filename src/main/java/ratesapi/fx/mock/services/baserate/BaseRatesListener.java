/*
 * Callback for each mid rate a BaseRateGenerator publishes for a pair.
 */
package ratesapi.fx.mock.services.baserate;

import ratesapi.fx.mock.domain.BaseRate;

public interface BaseRatesListener {

    void newBaseRate(BaseRate baseRate);
}
