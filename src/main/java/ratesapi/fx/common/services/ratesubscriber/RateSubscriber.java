package ratesapi.fx.common.services.ratesubscriber;

import com.db.abfx.cash.common.domain.Product;

import ratesapi.fx.FxApiException;

public interface RateSubscriber {

	/**
	 * Each subscribe variant returns a String and may raise FxApiException.
	 */
	String subscribe(String userName, String productPk, Product product) throws FxApiException;
    String subscribeCustom(String userName, String productPk, String ccyPair, String valueDate, double price, String side) throws FxApiException;
    String subscribeCustomSwap(String userName, String productPk, String nearValueDate, String farValueDate, String product, double nearAllInClientRate,
            double farAllInClientRate, String side) throws FxApiException;
	/**
	 * unsubscribe and refreshQuotes declare no checked exception, unlike the subscribe calls.
	 */
	void unsubscribe(String subscriptionId);

    void refreshQuotes(String login);
}
