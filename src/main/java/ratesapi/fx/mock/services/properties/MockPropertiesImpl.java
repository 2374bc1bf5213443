package ratesapi.fx.mock.services.properties;

import java.util.Properties;

import ratesapi.fx.FxApi;

/**
 * Reads FxApi's fxapi.mock.* properties. Absent ones take the defaults below: a standard market,
 * subscriptions that never fail, standard streams of 1000 to 100000 quotes and custom streams of
 * 5 to 20.
 */
public class MockPropertiesImpl implements MockProperties {

    /**
     * Every set passed in is merged here, so later values overwrite earlier ones.
     */
    private final Properties properties = new Properties();

    public void setProperties(Properties properties) {
        this.properties.putAll(properties);
    }

    public int getSubscribeFailsChancePercent() {
        return getInt(FxApi.MOCK_SUBSCRIBE_FAILS_CHANCE_PERCENT, 0);
    }

    public int getLongLivedSubscribeMinimumQuotes() {
        return getInt(FxApi.MOCK_STANDARD_SUBSCRIBE_MINIMUM_QUOTES, 1000);
    }

    public int getLongLivedSubscribeMaximumQuotes() {
        return getInt(FxApi.MOCK_STANDARD_SUBSCRIBE_MAXIMUM_QUOTES, 100000);
    }

    public int getShortLivedSubscribeMinimumQuotes() {
        return getInt(FxApi.MOCK_CUSTOM_SUBSCRIBE_MINIMUM_QUOTES, 5);
    }

    public int getShortLivedSubscribeMaximumQuotes() {
        return getInt(FxApi.MOCK_CUSTOM_SUBSCRIBE_MAXIMUM_QUOTES, 20);
    }

    public boolean isSuperfastMarket() {
        return FxApi.MOCK_MARKET_SPEED_SUPERFAST.equalsIgnoreCase(getMarketSpeed());
    }

    public boolean isFastMarket() {
        return FxApi.MOCK_MARKET_SPEED_FAST.equalsIgnoreCase(getMarketSpeed());
    }

    public boolean isSlowMarket() {
        return FxApi.MOCK_MARKET_SPEED_SLOW.equalsIgnoreCase(getMarketSpeed());
    }

    private String getMarketSpeed() {
        return properties.getProperty(FxApi.MOCK_MARKET_SPEED, FxApi.MOCK_MARKET_SPEED_STANDARD).trim();
    }

    /**
     * A value that is not a whole number throws NumberFormatException.
     */
    private int getInt(String name, int defaultValue) {
        final String value = properties.getProperty(name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
