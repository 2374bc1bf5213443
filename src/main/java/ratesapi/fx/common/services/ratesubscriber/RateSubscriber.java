/*
 * Contract for rate subscriptions. Each subscribe method returns a String. unsubscribe and
 * refreshQuotes take a subscriptionId. The custom variants carry side, tenor, currency and amount,
 * and the swap variant takes separate near and far tenors and amounts.
 */
package ratesapi.fx.common.services.ratesubscriber;

import com.db.abfx.cash.common.domain.Product;

import ratesapi.fx.FxApiException;

public interface RateSubscriber {

	String subscribe(String ccyPair, String clientId, Product product) throws FxApiException;
    String subscribeCustom(String ccyPair, String buySell, String tenor, String currency, double amount, String clientId) throws FxApiException;
    String subscribeCustomSwap(String ccyPair, String buySell, String nearTenor, String farTenor, String currency, double nearAmount,
            double farAmount, String clientId) throws FxApiException;
	void unsubscribe(String subscriptionId);

    void refreshQuotes(String subscriptionId);
}
