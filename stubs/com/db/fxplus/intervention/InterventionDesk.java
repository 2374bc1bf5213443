// Stand-in for the trading server's intervention desk: checks credit and quotes requests from the current rates until accepted or cancelled.
package com.db.fxplus.intervention;

import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.domain.RateComponents;
import com.db.abfx.cash.common.domain.Shade;
import com.db.abfx.cash.common.service.fwdcomponentsrepository.FwdComponentsRepository;
import com.db.abfx.cash.common.service.quote.RateComponentsRepository;
import com.db.abfx.cash.common.service.tenorcalculator.TenorCalculator;
import com.db.fxit.fxplusimpl.exception.FormattedException;
import com.db.fxplus.coreserver.QuoteListener;
import com.db.fxplus.entity.manager.StaticDataRepository;
import com.db.fxplus.exception.ExceptionType;
import com.db.fxplus.pricing.quote.CcyPairData;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.fxplus.pricing.quote.QuoteType;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Configured with
 * <pre>
 * &lt;period&gt;500&lt;/period&gt;                 ms between two quotes of one request (default 1000)
 * &lt;creditLimit&gt;20000000&lt;/creditLimit&gt;  largest deal, in the pair's base currency
 * &lt;spotSpread&gt;3&lt;/spotSpread&gt;           bid to ask, in pips (default 2)
 * &lt;pointsSpread&gt;1&lt;/pointsSpread&gt;       added to the forward points' own spread, in pips (default 1)
 * </pre>
 * A spot quote set holds the bid and ask rates under "SPOT"; a forward quote set holds bid and ask
 * points in pips under each requested tenor. Spot rates come from the current mid (base rate plus
 * shade) of RateComponentsRepository, points from the pair's quote set in FwdComponentsRepository
 * (a tenor matches when it falls on the same value date; SPOT is 0). A request is quoted on the
 * channel named by its id, at once and then every period; a tick without a rate sends nothing.
 */
public class InterventionDesk implements Configurable
{
    private static final Log log = LogFactory.getLog(InterventionDesk.class);

    private long period;
    private double creditLimit;
    private double spotSpread;
    private double pointsSpread;

    private final Timer timer = new Timer("InterventionDesk", true);
    /** Open request id to its TimerTask. */
    private final Map openRequests = new HashMap();
    private int nextId;

    public void configure(Configuration config) throws ConfigurationException
    {
        period = config.getChild("period").getValueAsLong(1000);
        creditLimit = Double.parseDouble(config.getChild("creditLimit").getValue());
        spotSpread = Double.parseDouble(config.getChild("spotSpread").getValue("2"));
        pointsSpread = Double.parseDouble(config.getChild("pointsSpread").getValue("1"));
    }

    /**
     * Refuses a deal larger than the credit limit; an amount in the quoted currency is taken to
     * the base currency at the mid.
     */
    public void checkCredit(CcyPair ccyPair, Ccy ccy, double amount, ClientPK clientPk)
            throws FormattedException
    {
        double baseAmount = amount;
        if (!ccy.equals(ccyPair.getBaseCcy()))
        {
            double mid = getMid(ccyPair);
            if (mid <= 0)
            {
                throw new FormattedException(ExceptionType.BUSINESS_NORMAL,
                        "No live price to check credit for " + ccyPair.getCode(),
                        "server.noLivePrices", new Object[0]);
            }
            baseAmount = amount / mid;
        }
        if (baseAmount > creditLimit)
        {
            throw new FormattedException(ExceptionType.BUSINESS_NORMAL,
                    "Credit limit exceeded for client " + clientPk + ": " + amount + " "
                    + ccy.getCode() + " on " + ccyPair.getCode(),
                    "server.creditLimitExceeded",
                    new Object[] { String.valueOf(clientPk), String.valueOf(amount), ccy.getCode() });
        }
    }

    /**
     * @return the request id, also the channel name its quote sets come on
     */
    public String requestSpotQuotes(CcyPair ccyPair, QuoteListener listener)
    {
        return request(ccyPair, null, listener);
    }

    public String requestForwardQuotes(CcyPair ccyPair, String[] tenors, QuoteListener listener)
    {
        return request(ccyPair, tenors, listener);
    }

    /**
     * The client dealt on the request's quote: it is no longer quoted.
     */
    public void accept(String requestId)
    {
        close(requestId, "accepted");
    }

    public void cancel(String requestId)
    {
        close(requestId, "cancelled");
    }

    public synchronized boolean isQuoting(String requestId)
    {
        return openRequests.containsKey(requestId);
    }

    private synchronized String request(final CcyPair ccyPair, final String[] tenors,
                                        final QuoteListener listener)
    {
        final String requestId = "IR-" + (++nextId);
        TimerTask task = new TimerTask()
        {
            private int count;

            public void run()
            {
                // A failure must not end the shared timer thread.
                try
                {
                    String id = requestId + "-" + (++count);
                    QuoteSet quoteSet = tenors == null ? makeSpotQuoteSet(id, ccyPair)
                            : makeForwardQuoteSet(id, ccyPair, tenors);
                    if (quoteSet != null && isQuoting(requestId))
                    {
                        listener.processQuote(requestId, quoteSet);
                    }
                }
                catch (RuntimeException e)
                {
                    log.error("Cannot quote " + requestId, e);
                }
            }
        };
        openRequests.put(requestId, task);
        timer.schedule(task, 0, period);
        log.info("Quoting " + requestId + " for " + ccyPair.getCode());
        return requestId;
    }

    private void close(String requestId, String how)
    {
        TimerTask task;
        synchronized (this)
        {
            task = (TimerTask) openRequests.remove(requestId);
        }
        if (task != null)
        {
            task.cancel();
            log.info("Request " + requestId + " " + how);
        }
    }

    /**
     * Null when the pair has no valid rate.
     */
    private QuoteSet makeSpotQuoteSet(String id, CcyPair ccyPair)
    {
        double mid = getMid(ccyPair);
        CcyPairData data = getCcyPairData(ccyPair);
        if (mid <= 0 || data == null)
        {
            return null;
        }
        double half = spotSpread * Utilities.getDecimalValue(data.getSpotTickSize()) / 2;
        QuoteSet quoteSet = new QuoteSet(id, ccyPair.getCode(), QuoteType.SPOT);
        quoteSet.setPoints("SPOT", Utilities.roundDown(mid - half, data.getSpotPriceDecimals()),
                Utilities.roundUp(mid + half, data.getSpotPriceDecimals()));
        quoteSet.setTimeReceived(System.currentTimeMillis());
        return quoteSet;
    }

    /**
     * Null when a tenor has no points.
     */
    private QuoteSet makeForwardQuoteSet(String id, CcyPair ccyPair, String[] tenors)
    {
        FwdComponentsRepository repository =
                (FwdComponentsRepository) Registry.getInstance().lookup("FwdComponentsRepository");
        CcyPairData data = getCcyPairData(ccyPair);
        if (data == null || !repository.hasQuoteSet(ccyPair))
        {
            return null;
        }
        QuoteSet points = repository.getQuoteSet(ccyPair);
        QuoteSet quoteSet = new QuoteSet(id, ccyPair.getCode(), QuoteType.FORWARD);
        for (int i = 0; i < tenors.length; i++)
        {
            if ("SPOT".equalsIgnoreCase(tenors[i]))
            {
                quoteSet.setPoints(tenors[i], 0, 0);
                continue;
            }
            String known = findTenor(ccyPair, points, tenors[i]);
            if (known == null)
            {
                return null;
            }
            int decimals = data.getForwardPointsDecimals();
            quoteSet.setPoints(tenors[i],
                    Utilities.roundDown(points.getBidPoints(known) - pointsSpread / 2, decimals),
                    Utilities.roundUp(points.getAskPoints(known) + pointsSpread / 2, decimals));
        }
        quoteSet.setTimeReceived(System.currentTimeMillis());
        return quoteSet;
    }

    /**
     * The tenor of the points that falls on the same value date as tenor, or null.
     */
    private static String findTenor(CcyPair ccyPair, QuoteSet points, String tenor)
    {
        TenorCalculator calculator = (TenorCalculator) Registry.getInstance().lookup("TenorCalculator");
        if (!calculator.canResolve(ccyPair, tenor))
        {
            return null;
        }
        FinDate date = calculator.resolveTenor(ccyPair, tenor);
        String[] known = points.getTenors();
        for (int i = 0; i < known.length; i++)
        {
            if (calculator.canResolve(ccyPair, known[i]) && date.equals(calculator.resolveTenor(ccyPair, known[i])))
            {
                return known[i];
            }
        }
        return null;
    }

    /**
     * The base rate plus the shade's market move, or 0 without a valid rate.
     */
    private static double getMid(CcyPair ccyPair)
    {
        RateComponentsRepository repository =
                (RateComponentsRepository) Registry.getInstance().lookup("RateComponentsRepository");
        RateComponents components = repository.getCurrentRateComponents(ccyPair);
        BaseSpotRate rate = components.getBaseSpotRate(ccyPair);
        if (!components.isValid() || rate == null || !rate.isValid())
        {
            return 0;
        }
        Shade shade = components.getShade(ccyPair);
        return rate.getMid() + (shade == null ? 0 : shade.getMarketMove());
    }

    private static CcyPairData getCcyPairData(CcyPair ccyPair)
    {
        return ((StaticDataRepository) Registry.getInstance().lookup("fxapi/StaticData"))
                .getCcyPairData(ccyPair.getCode());
    }
}
