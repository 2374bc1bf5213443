/*
 * Performs one subscription on an FxApi and returns the string that Subscriber stores as its
 * subscription id.
 */
package ratesapi.fx.test.console;

import ratesapi.fx.FxApi;
import ratesapi.fx.FxApiException;

interface SubscriberStrategy {
	String subscribe(FxApi api) throws FxApiException;
}
