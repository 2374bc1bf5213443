/*
 * Subscription strategy for a custom swap: the same fields as the single-date strategy but with
 * separate near and far tenors and amounts, all fixed at construction and passed unchanged to
 * FxApi.subscribeCustomSwap on every subscribe call.
 */
package ratesapi.fx.test.console;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiException;

class CustomSwapSubscriberStrategy implements SubscriberStrategy {
    private final String pair;
    private final String buySell;
    private final String nearTenor;
    private final String farTenor;
    private final String ccy;
    private final double nearAmount;
    private final double farAmount;
    private final String clientId;

    CustomSwapSubscriberStrategy(String pair, String buySell, String nearTenor, String farTenor, String ccy, double nearAmount, double farAmount, String clientId) {
        this.pair = pair;
        this.buySell = buySell;
        this.nearTenor = nearTenor;
        this.farTenor = farTenor;
        this.ccy = ccy;
        this.nearAmount = nearAmount;
        this.farAmount = farAmount;
        this.clientId = clientId;
    }

    public String subscribe(FxApi api) throws FxApiException {
        // Each call issues a new API request with the same stored fields; an FxApiException
        // propagates to the caller.
        return api.subscribeCustomSwap(pair, buySell, nearTenor, farTenor, ccy, nearAmount, farAmount, clientId);
    }
}
