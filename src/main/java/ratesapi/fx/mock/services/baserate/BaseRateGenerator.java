package ratesapi.fx.mock.services.baserate;

/**
 * Publishes mid rates per currency pair.
 */
public interface BaseRateGenerator {

    /**
     * The listener gets the latest rate at once, if there is one, and then every new one.
     */
    void addBaseRatesListener(String pairName, BaseRatesListener listener);

    void removeBaseRatesListener(String pairName, BaseRatesListener listener);
}
