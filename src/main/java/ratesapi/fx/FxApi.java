/*
 * Gives a program one entry point to an FX trading server: callers set properties, connect with a
 * listener, subscribe to rate streams, fetch their trade history and read the business date. Each
 * public method forwards to the single static instance when it is called on any other FxApi
 * object, so all state lives in that one object. Services are looked up in the Registry by name.
 * Connecting starts either the mock Boot component or the real one, chosen by FxApiProperties, and
 * then registers for disconnect notices from the authenticator. Subscribe, unsubscribe, refresh
 * and trade-fetch calls need a finished connect and fail with IllegalStateException otherwise.
 */
package ratesapi.fx;

import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.abfx.cash.common.service.quote.RateComponentsRepository;
import com.db.abfx.cash.common.service.tenorcalculator.TenorCalculator;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultTradeSortBy;
import com.db.fxplus.coreserver.trading.TradeFilter;
import com.db.fxplus.pricing.Tenors;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.apiconfigurator.ApiConfigurator;
import com.db.tradingplus.common.services.apilogger.ApiLogger;
import com.db.tradingplus.common.services.apilogger.LoggerNotifier;
import com.db.tradingplus.common.services.userauthenticator.ConnectionListener;
import com.db.tradingplus.common.services.userauthenticator.UserAuthenticator;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;
import com.db.tradingplus.server.services.systemdate.SystemDate;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.avalon.framework.activity.Startable;

import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.FxApiUtilities;
import ratesapi.fx.common.SuccessfulTradeResult;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.common.services.clientnotifier.ClientNotifier;
import ratesapi.fx.common.services.currencydatarepository.CurrencyDataRepository;
import ratesapi.fx.common.services.properties.FxApiProperties;
import ratesapi.fx.common.services.ratesubscriber.RateSubscriber;
import ratesapi.fx.common.services.tradereceiver.TradeReceiver;
import ratesapi.fx.mock.services.properties.MockProperties;

public class FxApi {

    /**
     * Property keys for setProperty. Each is stored here and passed to the configurator,
     * FxApiProperties and, in mock mode, MockProperties.
     */
    public static final String ALLOW_PARTIAL_QUOTES = "fxapi.allow.partial.quotes";

    public static final String MOCK = "fxapi.mock";

    public static final String MOCK_MARKET_SPEED = "fxapi.mock.market.speed";

    /**
     * The four speed names are values for the MOCK_MARKET_SPEED key.
     */
    public static final String MOCK_MARKET_SPEED_SUPERFAST = "SUPERFAST";

    public static final String MOCK_MARKET_SPEED_FAST = "FAST";

    public static final String MOCK_MARKET_SPEED_STANDARD = "STANDARD";

    public static final String MOCK_MARKET_SPEED_SLOW = "SLOW";

    public static final String MOCK_SUBSCRIBE_FAILS_CHANCE_PERCENT = "fxapi.mock.subscribe.fails.chance.percent";

    public static final String MOCK_STANDARD_SUBSCRIBE_MINIMUM_QUOTES = "fxapi.mock.standard.subscribe.minimum.quotes";

    public static final String MOCK_STANDARD_SUBSCRIBE_MAXIMUM_QUOTES = "fxapi.mock.standard.subscribe.maximum.quotes";

    public static final String MOCK_CUSTOM_SUBSCRIBE_MINIMUM_QUOTES = "fxapi.mock.custom.subscribe.minimum.quotes";

    public static final String MOCK_CUSTOM_SUBSCRIBE_MAXIMUM_QUOTES = "fxapi.mock.custom.subscribe.maximum.quotes";

    /**
     * Return values of connect. DISCONNECTED is also the status that ConnectionListenerImpl
     * compares against to trigger a shutdown.
     */
    public static final int CONNECTED = 0;

    public static final int DISCONNECTED = 1;

    public static final int UNAVAILABLE = 2;

    /**
     * Buy/sell codes in the string form that Quote.getBuySell and TradeResult.getBuySell document.
     */
    public static final String BUY = "B";

    public static final String SELL = "S";

    public static final String BUY_AND_SELL = "BS";

    /**
     * Status values that TradeResult.getStatus is documented to return.
     */
    public static final int TRADE_ACCEPTED = 1;

    public static final int TRADE_REJECTED = 2;

    public static final int TRADE_STATUS_UNKNOWN = 3;

    /**
     * Declared before instance, so it is already set when the static instance is built during
     * class initialisation.
     */
    private static final Log log = LogFactory.getLog(FxApi.class);

    /**
     * Built as part of each FxApi object, so its ClientNotifier lookup runs when the class
     * initialises. The registry must be able to supply "fxapi/ClientNotifier" by then.
     */
    private ClientLoggerNotifier clientLoggerNotifier = new ClientLoggerNotifier();

    /**
     * True only between a successful startBoot and the next stopBoot. It is read and written only
     * inside the synchronized boot and check methods.
     */
    private boolean bootStarted = false;

    /**
     * Collects every setProperty value. connect replays them, and startBoot hands them to
     * FxApiProperties and MockProperties.
     */
    private Properties properties = new Properties();

    /**
     * Registered with the UserAuthenticator at the end of a successful boot and removed again in
     * stopBoot. It is null while no registration exists.
     */
    private ConnectionListener connectionListener;

    /**
     * Any other FxApi built with the default constructor holds its own unused fields and forwards
     * each call here.
     */
    private static final FxApi instance = new FxApi();

    public static FxApi getInstance() {
        return instance;
    }

    /**
     * Configure the fx api before {@link #connect(FxApiListener)} is called
     */
    public void setProperty(String name, String value) {
        // The value goes to the shared ApiConfigurator at once and is also kept locally, so
        // connect can apply it again and boot can pass it on.
        if (this == instance) {
            Registry registry = Registry.getInstance();
            ApiConfigurator configurator = (ApiConfigurator)registry.lookup("commonapi/Configurator");
            configurator.setProperty(name, value);
            properties.setProperty(name, value);
        } else {
            instance.setProperty(name, value);
        }
    }

    /**
     * Connect to FX Plus Trading server
     * @param listener callback object to receive server messages
     * @return int CONNECTED or DISCONNECTED
     */
    public int connect(FxApiListener listener) {
        if (this == instance) {
            // Set properties that have been set using setProperty
            for (Enumeration names = properties.propertyNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                setProperty(name, properties.getProperty(name));
            }
            // The result comes from startBoot: CONNECTED on success or when already connected, and
            // DISCONNECTED on any failure, including a null listener. connect itself does not
            // throw.
            return startBoot(listener);
        } else {
            return instance.connect(listener);
        }
    }

    /**
     * Disconnect from FX Plus Trading server
     */
    public void disconnect() {
        if (this == instance) {
            // Safe to call when not connected: stopBoot only logs in that case. It can throw
            // RuntimeException if a shutdown step fails.
            stopBoot();
        } else {
            instance.disconnect();
        }
    }

    /**
     * Generate an identifier for accessing quotes with
     * <code>getQuotes(subscriptionId)</code>.
     * <p/>
     * Only <code>ccyPair</code> from the list of known currency
     * pairs can be subscribed.
     * <p/>
     * If <code>clientName</code> is the empty string, then the authenticated
     * client id will be used as the client name.
     *
     * @return the subscription id
     */
    public String subscribeSpot(String ccyPair, String clientName) throws FxApiException {
        if (this == instance) {
            try {
                // Checked in this order: connection, then the pair, then the client name. The
                // first failure stops the call, and any RuntimeException is wrapped below.
                checkConnection();
                validateCurrencyPair(ccyPair);
                clientName = validateClientName(clientName);
                RateSubscriber rateSubscriber = (RateSubscriber)Registry.getInstance().lookup("RateSubscriber");
                // Product.SPOT selects the kind of stream. The forward and swap variants differ
                // only in this argument and in the label used in the error.
                return rateSubscriber.subscribe(ccyPair, clientName, Product.SPOT);
            } catch (RuntimeException e) {
                // clientName holds the resolved name if validateClientName already ran, or the
                // original argument otherwise. A typical message reads "SPOT subscription failed,
                // ccyPair=EURUSD, client=...".
                String[] sparams = new String[] { "SPOT", ccyPair, clientName };
                String msg = sparams[0] + " subscription failed, ccyPair=" + sparams[1] + ", client=" + sparams[2];
                throw new FxApiException(msg, "fxapi.subscriptionFailed", sparams, e);
            }
        } else {
            return instance.subscribeSpot(ccyPair, clientName);
        }
    }

    /**
     * Generate an identifier for accessing quotes with
     * <code>getQuotes(subscriptionId)</code>.
     */
    public String subscribeForward(String ccyPair, String clientName) throws FxApiException {
        if (this == instance) {
            try {
                checkConnection();
                validateCurrencyPair(ccyPair);
                clientName = validateClientName(clientName);
                RateSubscriber rateSubscriber = (RateSubscriber)Registry.getInstance().lookup("RateSubscriber");
                return rateSubscriber.subscribe(ccyPair, clientName, Product.OUTRIGHT);
            } catch (RuntimeException e) {
                String[] sparams = new String[] { "FORWARD", ccyPair, clientName };
                String msg = sparams[0] + " subscription failed, ccyPair=" + sparams[1] + ", client=" + sparams[2];
                throw new FxApiException(msg, "fxapi.subscriptionFailed", sparams, e);
            }
        } else {
            return instance.subscribeForward(ccyPair, clientName);
        }
    }

    /**
     * Generate an identifier for accessing quotes with
     * <code>getQuotes(subscriptionId)</code>.
     */
    public String subscribeSwap(String ccyPair, String clientName) throws FxApiException {
        if (this == instance) {
            try {
                checkConnection();
                validateCurrencyPair(ccyPair);
                clientName = validateClientName(clientName);
                RateSubscriber rateSubscriber = (RateSubscriber)Registry.getInstance().lookup("RateSubscriber");
                return rateSubscriber.subscribe(ccyPair, clientName, Product.SWAP);
            } catch (RuntimeException e) {
                String[] sparams = new String[] { "SWAP", ccyPair, clientName };
                String msg = sparams[0] + " subscription failed, ccyPair=" + sparams[1] + ", client=" + sparams[2];
                throw new FxApiException(msg, "fxapi.subscriptionFailed", sparams, e);
            }
        } else {
            return instance.subscribeSwap(ccyPair, clientName);
        }
    }

    /**
     * Subscribes to a single-leg quote for a fixed side, tenor, currency and quantity. The
     * quantity is rounded to the currency's decimals before it is checked and sent.
     */
    public String subscribeCustom(String ccyPair,
                                  String buySell,
                                  String tenor,
                                  String currency,
                                  double quantity,
                                  String clientName) throws FxApiException {
        if (this == instance) {
            try {
                checkConnection();
                // The currency is validated before roundAmount runs, because rounding looks up
                // that currency's decimal places.
                this.validateCurrencyPair(ccyPair);
                this.validateBuySell(buySell);
                // validateTenor throws the checked FxApiException for a past date. The catch below
                // only handles RuntimeException, so that exception reaches the caller unwrapped,
                // keeping its own code "server.maturityDateTooEarly".
                this.validateTenor(tenor);
                this.validateCurrency(ccyPair, currency);
                // Rounding comes before validateAmount, so the check sees the value actually sent.
                // For example, -0.001 at 2 decimals rounds to 0.00 and passes as zero.
                quantity = roundAmount(quantity, currency);
                this.validateAmount(quantity);
                clientName = this.validateClientName(clientName);
                RateSubscriber rateSubscriber = (RateSubscriber)Registry.getInstance().lookup("RateSubscriber");
                return rateSubscriber.subscribeCustom(ccyPair, buySell, tenor, currency, quantity, clientName);
            } catch (RuntimeException e) {
                // Unlike the fixed-product subscriptions, the error parameters hold only the pair
                // and client, with no product label.
                String[] sparams = new String[] { ccyPair, clientName };
                String msg = "Custom subscription failed, ccyPair=" + sparams[0] + ", client=" + sparams[1];
                throw new FxApiException(msg, "fxapi.customSubscriptionFailed", sparams, e);
            }
        } else {
            return instance.subscribeCustom(ccyPair, buySell, tenor, currency, quantity, clientName);
        }
    }

    /**
     * Generate an identifier for accessing quotes with
     * <code>getQuotes(subscriptionId)</code>  for a customized
     * SWAP subscription
     */
    public String subscribeCustomSwap(String ccyPair,
                                      String buySell,
                                      String nearTenor,
                                      String farTenor,
                                      String currency,
                                      double nearQuantity,
                                      double farQuantity,
                                      String clientName) throws FxApiException {
        if (this == instance) {
            try {
                checkConnection();
                validateCurrencyPair(ccyPair);
                validateBuySell(buySell);
                // Each tenor is checked for a past date first. Then validateSwapTenors requires
                // the near date to fall strictly before the far date.
                validateTenor(nearTenor);
                validateTenor(farTenor);
                validateSwapTenors(ccyPair, nearTenor, farTenor);
                validateCurrency(ccyPair, currency);
                // Both legs use the same currency's decimal places. Each rounded amount is then
                // checked on its own, so zero is allowed on either leg.
                nearQuantity = roundAmount(nearQuantity, currency);
                farQuantity = roundAmount(farQuantity, currency);
                validateAmount(nearQuantity);
                validateAmount(farQuantity);
                clientName = validateClientName(clientName);
                RateSubscriber rateSubscriber = (RateSubscriber)Registry.getInstance().lookup("RateSubscriber");
                return rateSubscriber.subscribeCustomSwap(ccyPair,
                                                          buySell,
                                                          nearTenor,
                                                          farTenor,
                                                          currency,
                                                          nearQuantity,
                                                          farQuantity,
                                                          clientName);
            } catch (RuntimeException e) {
                String[] sparams = new String[]{ccyPair, clientName};
                String msg = "Custom SWAP subscription failed, ccyPair=" + sparams[0] + ", client=" + sparams[1];
                throw new FxApiException(msg, "fxapi.customSwapSubscriptionFailed", sparams, e);
            }
        } else {
            return instance.subscribeCustomSwap(ccyPair,
                                                buySell,
                                                nearTenor,
                                                farTenor,
                                                currency,
                                                nearQuantity,
                                                farQuantity,
                                                clientName);
        }
    }

    /**
     * Remove a subscription
     */
    public void unsubscribe(String subscriptionId) {
        if (this == instance) {
            // There is no try block here, so a missing connection or a subscriber failure reaches
            // the caller as an unwrapped RuntimeException.
            checkConnection();
            RateSubscriber rateSubscriber = (RateSubscriber)Registry.getInstance().lookup("RateSubscriber");
            rateSubscriber.unsubscribe(subscriptionId);
        } else {
            instance.unsubscribe(subscriptionId);
        }
    }

    /**
     * Ask the server to update the quotes of a subscription
     */
    public void refreshQuotes(String subscriptionId) throws FxApiException {
        if (this == instance) {
            try {
                checkConnection();
                RateSubscriber rateSubscriber = (RateSubscriber)Registry.getInstance().lookup("RateSubscriber");
                rateSubscriber.refreshQuotes(subscriptionId);
            } catch (RuntimeException e) {
                // Wraps any runtime failure, including a missing connection, with the subscription
                // id as the only parameter.
                throw new FxApiException("Falied to refresh subscription " + subscriptionId,
                                         "fxapi.subscriptionRefreshFailed",
                                         new String[]{subscriptionId},
                                         e);
            }
        } else {
            instance.refreshQuotes(subscriptionId);
        }
    }


    /**
     * Gets all the trades between two dates.
     *
     * @return the array of trades.
     * @throws FxApiException when there was some problem getting the trades.
     */
    public TradeResult[] fetchTrades(TradeQuery tradeQuery)
        throws FxApiException {
        if (this == instance) {
            TradeResult[] tResults;
            try {
                checkConnection();
                // Only the trade-date range is set. The two ISO 8601 strings from the query are
                // converted to dates, and every other filter slot stays null.
                TradeFilter tradeFilter = new TradeFilter(null,
                                                 null,
                                                 FxApiUtilities.iso8601ToDate(tradeQuery.getFromTradeDate()), //fromDate
                                                 FxApiUtilities.iso8601ToDate(tradeQuery.getToTradeDate()), //toDate
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 null
                );

                DefaultTradeSortBy tradeSortBy = new DefaultTradeSortBy();
                // Adds one ordering entry, byte 0 with flag false, before the receiver is asked
                // for trades.
                tradeSortBy.addOrderBy((byte) 0, false);

                Trade[] trades;
                // A null or empty client id is sent to the TradeReceiver as "". A non-empty id is
                // passed through as given.
                if (tradeQuery.getClientId() != null && !tradeQuery.getClientId().equals("")) {
                    trades = ((TradeReceiver)Registry.getInstance().lookup("TradeReceiver")).getTrades(tradeQuery.getClientId(),
                                                                                                       "EXTERNAL_BLOTTER_VIEW",
                                                                                                       tradeFilter,
                                                                                                       tradeSortBy);
                } else {
                    trades = ((TradeReceiver)Registry.getInstance().lookup("TradeReceiver")).getTrades("",
                                                                                                       "EXTERNAL_BLOTTER_VIEW",
                                                                                                       tradeFilter,
                                                                                                       tradeSortBy);
                }

                // Each returned Trade is wrapped as a SuccessfulTradeResult, in the order the
                // receiver returned them.
                tResults = new TradeResult[trades.length];
                for (int i = 0; i < trades.length; i++) {
                    tResults[i] = new SuccessfulTradeResult(trades[i]);
                }
            } catch (Exception e) {
                // This catches Exception rather than only RuntimeException, so any failure,
                // including a missing connection or a bad date string, becomes this one
                // FxApiException with no parameters.
                throw new FxApiException("Unable to retrieve the Trade History", "tradeBlotter.alert.failTradeHistory",
                                         new String[0], e);
            }

            return tResults;
        } else {
            return instance.fetchTrades(tradeQuery);
        }
    }

    /**
     * Returns the system business date as an ISO 8601 string. It does not check the connection, so
     * it works whenever the registry can supply SystemDate.
     */
    public String getToday() {
        if (this == instance) {
            SystemDate systemDate = (SystemDate)Registry.getInstance().lookup("SystemDate");
            return FxApiUtilities.finDateToIso8601(systemDate.getBusinessDate());
        } else {
            return instance.getToday();
        }
    }

    /**
     * Synchronized with stopBoot and checkConnection, so connect and disconnect from different
     * threads never interleave. bootStarted stays set only once every step has succeeded.
     */
    private synchronized int startBoot(FxApiListener listener) {
        // A second connect while connected returns CONNECTED and keeps the first listener.
        if (bootStarted) {
            log.info("API is already connected. New listener is ignored.");
            return CONNECTED;
        }
        try {
            // Thrown inside the try, so a null listener goes through the failure path below and
            // yields DISCONNECTED instead of an exception.
            if (listener == null) {
                throw new IllegalArgumentException("Client callback can not be null");
            }

            Registry registry = Registry.getInstance();

            ApiLogger logger = (ApiLogger)registry.lookup("commonapi/Logger");
            ((ClientNotifier)Registry.getInstance().lookup("fxapi/ClientNotifier")).setClient(listener);
            logger.addLoggerNotifier(clientLoggerNotifier);

            log.info("User supplied properties:" + properties);

            FxApiProperties fxApiProperties = (FxApiProperties)registry.lookup("fxapi/FxApiProperties");
            // The properties are handed over before isMock is asked. That answer picks the
            // registry prefix, and stopBoot later asks it again to find the same Boot to stop.
            fxApiProperties.setProperties(properties);

            if (fxApiProperties.isMock()) {
                MockProperties mockProperties = (MockProperties)registry.lookup("fxapi/mock/MockProperties");
                mockProperties.setProperties(properties);
            }

            // For example, in mock mode this looks up "fxapi/mock/Boot"; otherwise it looks up
            // "fxapi/Boot".
            String sysType = fxApiProperties.isMock() ? "fxapi/mock/" : "fxapi/";

            Startable boot = (Startable)registry.lookup(sysType + "Boot");
            boot.start();

            // The disconnect listener is registered last, just before the flag is set. A failure
            // in any earlier step leaves connectionListener null, so stopBoot skips removing it.
            connectionListener = new ConnectionListenerImpl();
            ((UserAuthenticator)registry.lookup("UserAuthenticator")).addConnectionListener(connectionListener);

            bootStarted = true;
            return CONNECTED;
        } catch (Exception e) {
            try {
                // stopBoot undoes only a started API, so the steps already taken count as started.
                bootStarted = true;
                stopBoot();
            } catch (Exception e1) {
                // A failure during this cleanup is only logged, so the original boot failure is
                // still logged and DISCONNECTED returned.
                log.error("Stop boot failed", e1);
            }
            log.error("Boot failed", e);
            return DISCONNECTED;
        }
    }

    /**
     * Undoes startBoot: it removes the disconnect listener, stops the Boot component chosen by
     * isMock and detaches the client logger notifier.
     */
    private synchronized void stopBoot() {
        if (!bootStarted) {
            log.info("API is alredy disconnected.");
            return;
        }

        try {
            Registry registry = Registry.getInstance();

            // None is registered when a connect failed before it.
            if (connectionListener != null)
                ((UserAuthenticator)registry.lookup("UserAuthenticator")).removeConnectionListener(connectionListener);
            // Cleared even when no listener was registered, so a later stopBoot never removes a
            // stale listener.
            connectionListener = null;

            FxApiProperties fxApiProperties = (FxApiProperties)registry.lookup("fxapi/FxApiProperties");
            String sysType = fxApiProperties.isMock() ? "fxapi/mock/" : "fxapi/";

            Startable boot = (Startable)registry.lookup(sysType + "Boot");
            boot.stop();

            ApiLogger logger = (ApiLogger)registry.lookup("commonapi/Logger");
            logger.removeLoggerNotifier(clientLoggerNotifier);

            // Waits 5 ms after the logger notifier is removed before returning.
            Thread.sleep(5);

        } catch (Exception e) {
            log.error("Stop boot failed", e);
            // The first failing step skips the rest. The error is logged and thrown again, which
            // reaches callers of disconnect and the connection callback.
            throw new RuntimeException("Stop boot failed", e);
        } finally {
            // The flag is cleared even when shutdown fails, so later calls see the API as
            // disconnected and another connect can start a fresh boot.
            bootStarted = false;
        }
    }

    /**
     * Synchronized with the boot methods, so it sees the latest bootStarted value.
     */
    private synchronized void checkConnection() {
        if (!bootStarted) {
            throw new IllegalStateException("API is disconnected");
        }
    }


    /**
     * A null side is rejected with NullPointerException. Otherwise BuySell.valueOf decides which
     * codes are accepted.
     */
    private void validateBuySell(String buySell) {
        if (buySell == null) {
            throw new NullPointerException();
        }
        if (BuySell.valueOf(buySell) == null) {
            throw new IllegalArgumentException("buySell invalid : '" + buySell + "'");
        }
    }

    private void validateTenor(String tenorName) throws FxApiException {
        if (tenorName == null) {
            throw new NullPointerException();
        }
        Tenor tenor = Tenor.valueOf(tenorName);
        // Only tenors that carry an explicit date are compared with today. Named tenors pass
        // without a date check here.
        if (tenor.isDate()) {
            // Reads the business date through SystemDate.getInstance, not through the registry
            // lookup that getToday uses.
            FinDate today = SystemDate.getInstance().getBusinessDate();
            if (tenor.getDate().before(today)) {
                String msg = "Value date '" + tenorName + "' is before today";
                throw new FxApiException(msg, "server.maturityDateTooEarly", new String[] { Utilities.formatDate(today.getDate()) });
            }
        }
    }

    private void validateSwapTenors(String ccyPair, String nearTenor, String farTenor) throws FxApiException {
        CcyPair pair = CcyPair.createCcyPair(ccyPair);
        Registry registry = Registry.getInstance();
        TenorCalculator calculator = (TenorCalculator) registry.lookup("TenorCalculator");
        FinDate nearDate;
        FinDate farDate;
        // Exact dates are used only when both tenors resolve. Otherwise both legs are
        // approximated, so the two dates are always computed the same way before they are
        // compared.
        if (canResolveTenor(calculator, pair, nearTenor) &&
            canResolveTenor(calculator, pair, farTenor)) {
            nearDate = resolveTenor(calculator, pair, nearTenor);
            farDate = resolveTenor(calculator, pair, farTenor);
        } else {
                nearDate = approximateTenor(pair, nearTenor);
                farDate = approximateTenor(pair, farTenor);
        }
        // Equal dates also fail, because before is strict. For example, giving both legs the same
        // tenor produces equal dates and is rejected.
        if (!nearDate.before(farDate)) {
            String msg = "Near date (" + nearDate + ") must be before the far date("+farDate+")";
            throw new FxApiException(msg, "server.nearDateBeforeFarDate", new String[] {});
        }
    }

    /**
     * An explicit date always counts as resolvable. A named tenor depends on the TenorCalculator
     * for this pair.
     */
    private boolean canResolveTenor(TenorCalculator calculator, CcyPair ccyPair, String tenor) {
        Tenor tenorObj = Tenor.valueOf(tenor);
        return tenorObj.isDate() || calculator.canResolve(ccyPair, tenor);
    }

    private FinDate resolveTenor(TenorCalculator calculator, CcyPair ccyPair, String tenor) {
        Tenor tenorObj = Tenor.valueOf(tenor);
        return tenorObj.isDate() ? tenorObj.getDate() : calculator.resolveTenor(ccyPair, tenor);
    }

    /**
     * Explicit dates are used as they are. Named tenors go to the static Tenors.approximateTenor
     * for the pair.
     */
    private FinDate approximateTenor(CcyPair ccyPair, String tenor) {
        Tenor tenorObj = Tenor.valueOf(tenor);
        return tenorObj.isDate() ? tenorObj.getDate() : Tenors.approximateTenor(ccyPair, tenor);
    }

    private void validateCurrency(String ccyPair, String currency) {
        if (currency == null) {
            throw new NullPointerException();
        }
        // An empty currency is accepted without further checks. A non-empty one must be exactly 3
        // characters and must match either end of the pair.
        if (currency.length() == 0) {
            ;
        } else if (currency.length() != 3) {
            throw new IllegalArgumentException("currency must be 3 characters: '" + currency + "'");
        } else if (!(ccyPair.startsWith(currency) || ccyPair.endsWith(currency))) {
            throw new IllegalArgumentException("currency '" + currency + "' must be left or right of currencyPair '" + ccyPair + "'");
        }
    }

    /**
     * Zero is accepted. NaN and negative values throw IllegalArgumentException, which the
     * subscribe methods wrap.
     */
    private void validateAmount(double amount) {
        if (Double.isNaN(amount) || amount < 0) {
            throw new IllegalArgumentException("invalid amount");
        }
    }

    private double roundAmount(double amount, String ccyName) {
        CurrencyDataRepository currencyDataRepository = (CurrencyDataRepository)Registry.getInstance().lookup("CurrencyDataRepository");
        // The decimal places come from the CurrencyDataRepository for this currency. For example,
        // 2 places turns 1234.565 into 1234.57.
        int decimalPlaces = currencyDataRepository.getCurrencyDecimals(Ccy.createCcy(ccyName));
        // BigDecimal.valueOf goes through the double's string form, so 1234.565 is rounded as
        // written, not as its binary value. A NaN or infinite amount makes it throw
        // NumberFormatException, which the subscribe methods wrap.
        return BigDecimal.valueOf(amount).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private void validateCurrencyPair(String ccyPair) {
        if (ccyPair == null) {
            throw new NullPointerException();
        } else if (ccyPair.length() != 6) {
            throw new IllegalArgumentException("currencyPair must be 6 characters");
        } else {
            Registry registry = Registry.getInstance();
            RateComponentsRepository rateComponentsRepository = (RateComponentsRepository)registry.lookup("RateComponentsRepository");
            CcyPair[] currencyPairs = rateComponentsRepository.getCcyPairs();
            CcyPair pair = CcyPair.createCcyPair(ccyPair);
            // A pair of the right length must also appear among the repository's known pairs,
            // compared with CcyPair equality.
            if (!Arrays.asList(currencyPairs).contains(pair)) {
                throw new IllegalArgumentException("Unknown currency pair");
            }
        }
    }

    private String validateClientName(String clientName) {
        if (clientName == null) {
            throw new NullPointerException();
        }
        Registry registry = Registry.getInstance();
        UserAuthenticator auth = (UserAuthenticator)registry.lookup("UserAuthenticator");
        // An empty name is replaced by the authenticated client id. Any other non-null name is
        // returned unchanged, and null throws NullPointerException.
        if (clientName.equals("")) {
            return auth.getClientId();
        } else {
            return clientName;
        }
    }

    private class ConnectionListenerImpl implements ConnectionListener {

        /**
         * Only a status equal to this class's DISCONNECTED (1) triggers a shutdown. Other statuses
         * are ignored.
         */
        public void onConnectionChanged(int connectionStatus) {
            if (connectionStatus == DISCONNECTED) {
                log.info("Shutting down following disconnect");
                // stopBoot removes this same listener from the authenticator while it is being
                // notified. If shutdown fails, the RuntimeException is thrown back into the
                // authenticator's callback.
                stopBoot();
            }
        }

    }

    /**
     * Added to the common ApiLogger on connect and removed on disconnect. It passes each log level
     * straight to the shared ClientNotifier, which holds the client listener.
     */
    class ClientLoggerNotifier implements LoggerNotifier {

        /**
         * Looked up once when the notifier is built. It is the same registry entry on which
         * startBoot sets the client listener.
         */
        private ClientNotifier clientNotifier = (ClientNotifier)Registry.getInstance().lookup("fxapi/ClientNotifier");

        public void notifyDebug(String message) {
            clientNotifier.notifyDebug(message);
        }

        public void notifyInfo(String message) {
            clientNotifier.notifyInfo(message);
        }

        public void notifyWarning(String message) {
            clientNotifier.notifyWarning(message);
        }

        public void notifyError(String message) {
            clientNotifier.notifyError(message);
        }

    }

}
