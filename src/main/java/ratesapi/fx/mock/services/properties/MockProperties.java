package ratesapi.fx.mock.services.properties;

import java.util.Properties;

/**
 * The mock mode's settings, from the fxapi.mock.* properties handed over at connect.
 */
public interface MockProperties {

    void setProperties(Properties properties);

    int getSubscribeFailsChancePercent();

    /** Bounds of the quote count of a standard (RFDS) stream. */
    int getLongLivedSubscribeMinimumQuotes();

    int getLongLivedSubscribeMaximumQuotes();

    /** Bounds of the quote count of a custom stream. */
    int getShortLivedSubscribeMinimumQuotes();

    int getShortLivedSubscribeMaximumQuotes();

    boolean isSuperfastMarket();

    boolean isFastMarket();

    boolean isSlowMarket();
}
