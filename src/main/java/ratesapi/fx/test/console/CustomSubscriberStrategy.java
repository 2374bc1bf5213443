/*
 * Subscription strategy for a single-date custom request: it holds pair, side, tenor, currency,
 * amount and client id fixed at construction and hands them unchanged to FxApi.subscribeCustom
 * each time subscribe runs.
 */
package ratesapi.fx.test.console;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiException;

class CustomSubscriberStrategy implements SubscriberStrategy {
    private final String pair;
    private final String buySell;
    private final String tenor;
    private final String ccy;
    private final double amount;
    private final String clientId;

    CustomSubscriberStrategy(String pair, String buySell, String tenor, String ccy, double amount, String clientId) {
        this.pair = pair;
        this.buySell = buySell;
        this.tenor = tenor;
        this.ccy = ccy;
        this.amount = amount;
        this.clientId = clientId;
    }

    public String subscribe(FxApi api) throws FxApiException {
        // Returns the API's string as is; an FxApiException is left for Connection.subscribe to
        // wrap as ConsoleException.
        return api.subscribeCustom(pair, buySell, tenor, ccy, amount, clientId);
    }
}
