/*
 * Subscribes through the API method that matches the product: spot, forward or swap. It passes the
 * currency pair and client id, and returns whatever string that call returns.
 */
package ratesapi.fx.test.console;

import com.db.abfx.cash.common.domain.Product;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiException;

class SimpleSubscriberStrategy implements SubscriberStrategy {
    SimpleSubscriberStrategy(Product product, String pair, String clientId) {
        this.product = product;
        this.pair = pair;
        this.clientId = clientId;
    }

    public String subscribe(FxApi api) throws FxApiException {
        if (product == Product.SPOT) {
            return api.subscribeSpot(pair, clientId);
        }
        else if (product == Product.OUTRIGHT) {
            return api.subscribeForward(pair, clientId);
        }
        else {
            return api.subscribeSwap(pair, clientId);
        }
    }

    private final Product product;
    private final String pair;
    private final String clientId;
}
