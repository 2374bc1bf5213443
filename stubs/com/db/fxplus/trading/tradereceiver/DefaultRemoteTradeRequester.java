// Stand-in for the trading server's trade requester: books requests from their own figures, keeps and publishes the trades.
package com.db.fxplus.trading.tradereceiver;

import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.abfx.cash.common.domain.trade.TradeState;
import com.db.abfx.cash.common.service.tenorcalculator.TenorCalculator;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultModificationRequest;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultModificationTradeResult;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultTradeSortBy;
import com.db.fxplus.coreserver.trading.BookingException;
import com.db.fxplus.coreserver.trading.DefaultTradeResult;
import com.db.fxplus.coreserver.trading.ModificationTradeResult;
import com.db.fxplus.coreserver.trading.TradeFilter;
import com.db.fxplus.coreserver.trading.TradeRequest;
import com.db.fxplus.coreserver.trading.TradeResult;
import com.db.fxplus.coreserver.trading.TradeSortBy;
import com.db.fxplus.entity.manager.StaticDataRepository;
import com.db.fxplus.entitylite.TradeLite;
import com.db.fxplus.exception.ExceptionType;
import com.db.fxplus.pricing.Tenors;
import com.db.fxplus.pricing.quote.CcyPairData;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;
import com.db.tradingplus.comms.DefaultMessageSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Reads &lt;currency code="JPY" decimals="0"/&gt; children: the decimals of amounts in that
 * currency (2 for any other). Each booked trade is published to the registry's
 * "MessageSubscriber" as a "tradeLite" message.
 */
public class DefaultRemoteTradeRequester implements RemoteTradeRequester, Configurable {
    private static final Log log = LogFactory.getLog(DefaultRemoteTradeRequester.class);
    private static final String TRADE_MESSAGE = "tradeLite";

    private final Map currencyDecimals = new HashMap();
    /** the booked trades, in booking order */
    private final List trades = new ArrayList();
    private final Map tradesById = new HashMap();
    /** tradeId -> (field -> value) */
    private final Map affirmations = new HashMap();
    private int lastTradeId;

    public void configure(Configuration config) throws ConfigurationException {
        Configuration[] children = config.getChildren("currency");
        for (int i = 0; i < children.length; i++) {
            currencyDecimals.put(children[i].getAttribute("code"),
                Integer.valueOf(children[i].getAttributeAsInteger("decimals")));
        }
    }

    /**
     * Books the request, or every leg of an SSP request. A request with a leg whose amount or rate
     * is not positive is refused as a whole and nothing is booked.
     */
    public TradeResult _secure_submitRequest(TradeRequest request) {
        TradeRequest[] legs = request.isSsp() ? request.getSspLegs() :
            new TradeRequest[] { request };
        for (int i = 0; i < legs.length; i++) {
            BookingException refusal = check(legs[i]);
            if (refusal != null) {
                log.info("Refused " + legs[i] + ": " + refusal.getMessage());
                return new DefaultTradeResult(refusal);
            }
        }
        TradeResult[] results = new TradeResult[legs.length];
        for (int i = 0; i < legs.length; i++) {
            TradeLite trade = book(legs[i]);
            publish(trade);
            results[i] = new DefaultTradeResult(trade);
        }
        return request.isSsp() ? new DefaultTradeResult(results) : results[0];
    }

    /**
     * Accepted for a kept trade, refused for an unknown one.
     */
    public synchronized ModificationTradeResult _secure_submitRequest(
        DefaultModificationRequest request) {
        String tradeId = request.getTradeId();
        log.info("Modification " + request);
        if (tradesById.containsKey(tradeId)) {
            return new DefaultModificationTradeResult(tradeId, null);
        }
        return new DefaultModificationTradeResult(tradeId, new BookingException(
            ExceptionType.BUSINESS_NORMAL, "Trade " + tradeId + " not found",
            "server.cannotFindTrade", new String[] { tradeId }));
    }

    public synchronized void _oneway_updateAffirmationStatus(String tradeId, String field,
        String value) {
        if (!tradesById.containsKey(tradeId)) {
            log.info("Affirmation for unknown trade " + tradeId + ": " + field + "=" + value);
            return;
        }
        Map fields = (Map) affirmations.get(tradeId);
        if (fields == null) {
            fields = new HashMap();
            affirmations.put(tradeId, fields);
        }
        fields.put(field, value);
    }

    public TradeLite[] getBlotterTrades(String blotterView, TradeFilter filter,
        TradeSortBy sortBy) {
        return select(null, filter, sortBy);
    }

    public TradeLite[] getBlotterTradesOnBehalf(String clientId, String blotterView,
        TradeFilter filter, TradeSortBy sortBy) {
        return select(clientId, filter, sortBy);
    }

    private BookingException check(TradeRequest leg) {
        boolean swap = Product.SWAP.equals(leg.getProduct());
        if (leg.getAmount() <= 0 || (swap && leg.getFarAmount() <= 0)) {
            return refusal("Amount must be positive", "server.invalidAmount", leg);
        }
        if (leg.getNearRate() <= 0 || (swap && leg.getFarRate() <= 0)) {
            return refusal("Rate must be positive", "server.invalidRate", leg);
        }
        return null;
    }

    private static BookingException refusal(String message, String key, TradeRequest leg) {
        return new BookingException(ExceptionType.BUSINESS_NORMAL,
            message + " (" + leg.getCcyPair() + " " + leg.getProduct() + ")", key,
            new String[] { leg.getRequestRef() });
    }

    /**
     * Bank amounts: the bank takes the client's opposite side; on a swap the near leg is the
     * opposite of the far leg, which follows the request's buy/sell.
     */
    private synchronized TradeLite book(TradeRequest leg) {
        CcyPair pair = leg.getCcyPair();
        boolean left = leg.getLeftRight() == 'L';
        boolean clientSells = leg.getBuySell() == 'S';
        int decimals = getDecimals(left ? pair.getQuotedCcy() : pair.getBaseCcy());
        double[] near = amounts(leg.getAmount(), leg.getNearRate(), left, decimals);
        String client = leg.getOnBehalfOf() == null ? leg.getClientId() : leg.getOnBehalfOf();

        Trade trade = new Trade();
        trade.setTradeId("T" + (++lastTradeId));
        trade.setState(TradeState.BOOKED);
        trade.setCcyPair(pair);
        trade.setTradeCcy(left ? pair.getBaseCcy() : pair.getQuotedCcy());
        trade.setProduct(leg.getProduct());
        trade.setClientReference(leg.getRequestRef());
        trade.setTradeInputTime(new Date());
        trade.setDealerUserId(leg.getUserId());
        trade.setClientId(client);
        trade.setClientName(client);
        trade.setCounterpartyName(leg.getClientId());
        trade.setNearClientRate(leg.getNearRate());
        trade.setNearValueDate(valueDate(pair, leg.getNearTenor()));
        if (Product.SWAP.equals(leg.getProduct())) {
            double[] far = amounts(leg.getFarAmount(), leg.getFarRate(), left, decimals);
            trade.setBankNearLeftAmount(clientSells ? -near[0] : near[0]);
            trade.setBankNearRightAmount(clientSells ? near[1] : -near[1]);
            trade.setBankFarLeftAmount(clientSells ? far[0] : -far[0]);
            trade.setBankFarRightAmount(clientSells ? -far[1] : far[1]);
            trade.setFarClientRate(leg.getFarRate());
            trade.setFarValueDate(valueDate(pair, leg.getFarTenor()));
            trade.setSwapPoints(points(pair, leg.getNearRate(), leg.getFarRate()));
        } else {
            trade.setBankNearLeftAmount(clientSells ? near[0] : -near[0]);
            trade.setBankNearRightAmount(clientSells ? -near[1] : near[1]);
            if (Product.OUTRIGHT.equals(leg.getProduct())) {
                trade.setForwardPoints(points(pair, leg.getSpotRate(), leg.getNearRate()));
            }
        }

        TradeLite lite = new TradeLite(trade);
        trades.add(lite);
        tradesById.put(trade.getTradeId(), lite);
        log.info("Booked " + trade);
        return lite;
    }

    /**
     * @return { base amount, quoted amount }; the counter amount is rounded to its currency's
     *         decimals
     */
    private static double[] amounts(double amount, double rate, boolean left, int decimals) {
        if (left) {
            return new double[] { amount, Utilities.roundHalfUp(amount * rate, decimals) };
        }
        return new double[] { Utilities.roundHalfUp(amount / rate, decimals), amount };
    }

    private int getDecimals(Ccy ccy) {
        Integer decimals = (Integer) currencyDecimals.get(ccy.getCode());
        return decimals == null ? 2 : decimals.intValue();
    }

    /**
     * The rate difference in points of the pair (static data "fxapi/StaticData"); 0 for a pair it
     * does not know.
     */
    private static double points(CcyPair pair, double from, double to) {
        CcyPairData data = ((StaticDataRepository) Registry.getInstance().
            lookup("fxapi/StaticData")).getCcyPairData(pair.getCode());
        if (data == null) {
            return 0;
        }
        return Utilities.roundHalfUp((to - from) * Math.pow(10, data.getForwardPointsTickSize()),
            data.getForwardPointsDecimals());
    }

    /**
     * Tenors and "UD1:" dates (dd-MMM-yyyy, without the prefix) are resolved by the registry's
     * "TenorCalculator", or approximated when it cannot.
     */
    private static FinDate valueDate(CcyPair pair, String tenor) {
        String name = tenor.startsWith("UD1:") ? tenor.substring(4) : tenor;
        TenorCalculator calculator =
            (TenorCalculator) Registry.getInstance().lookup("TenorCalculator");
        if (calculator.canResolve(pair, name)) {
            return calculator.resolveTenor(pair, name);
        }
        return Tenors.approximateTenor(pair, name);
    }

    private static void publish(TradeLite trade) {
        ((DefaultMessageSubscriber) Registry.getInstance().lookup("MessageSubscriber")).
            publishClientMessage(TRADE_MESSAGE, trade);
    }

    /**
     * The kept trades of the client (any client for null) whose input day lies in the filter's
     * from..to days, sorted by input time in the direction of the first sort column (booking
     * order when there is none).
     */
    private synchronized TradeLite[] select(String clientId, TradeFilter filter,
        TradeSortBy sortBy) {
        FinDate from = filter.getFromDate() == null ? null : new FinDate(filter.getFromDate());
        FinDate to = filter.getToDate() == null ? null : new FinDate(filter.getToDate());
        List selected = new ArrayList();
        for (int i = 0; i < trades.size(); i++) {
            TradeLite lite = (TradeLite) trades.get(i);
            Trade trade = lite.getTrade();
            FinDate day = new FinDate(trade.getTradeInputTime());
            if ((clientId == null || clientId.equals(trade.getClientId())) &&
                (from == null || !day.before(from)) && (to == null || !to.before(day))) {
                selected.add(lite);
            }
        }
        if (sortBy instanceof DefaultTradeSortBy &&
            ((DefaultTradeSortBy) sortBy).getOrderByCount() > 0) {
            final boolean ascending = ((DefaultTradeSortBy) sortBy).isAscending(0);
            Collections.sort(selected, new Comparator() {
                public int compare(Object a, Object b) {
                    Date da = ((TradeLite) a).getTrade().getTradeInputTime();
                    Date db = ((TradeLite) b).getTrade().getTradeInputTime();
                    return ascending ? da.compareTo(db) : db.compareTo(da);
                }
            });
        }
        return (TradeLite[]) selected.toArray(new TradeLite[0]);
    }
}
