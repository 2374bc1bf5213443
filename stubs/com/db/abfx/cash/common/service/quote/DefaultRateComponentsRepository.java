// Stand-in for the trading platform's rate components store: configured pairs whose mids move by a random walk.
package com.db.abfx.cash.common.service.quote;

import com.db.abfx.cash.common.domain.BaseSpotRate;
import com.db.abfx.cash.common.domain.PriceConfig;
import com.db.abfx.cash.common.domain.RateComponents;
import com.db.abfx.cash.common.domain.Shade;
import com.db.abfx.cash.common.service.pricedistributor.PriceUpdateDistributor;
import com.db.abfx.cash.common.service.tenorcalculator.TenorCalculator;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.system.Registry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Holds a base spot rate, a shade and the NDF flag of every configured pair:
 * <pre>
 * &lt;period&gt;500&lt;/period&gt;
 * &lt;currencypair name="EURUSD" mid="1.10000" step="0.00002" ndf="false"/&gt;
 * </pre>
 * While started, every period each mid moves by one step up, down or not at all, as a new rate
 * with the next uid, and PriceUpdateDistributor hears spotRateUpdated for the pair.
 */
public class DefaultRateComponentsRepository implements RateComponentsRepository, Configurable, Startable
{
    private static final Log log = LogFactory.getLog(DefaultRateComponentsRepository.class);

    private final List pairs = new ArrayList();
    private final Map rateByPair = new HashMap();
    private final Map shadeByPair = new HashMap();
    private final Map stepByPair = new HashMap();
    private final Map ndfByPair = new HashMap();
    private final Random random = new Random();
    private long period;
    private Timer timer;

    public void configure(Configuration config) throws ConfigurationException
    {
        period = config.getChild("period").getValueAsLong(500);
        Configuration[] children = config.getChildren("currencypair");
        for (int i = 0; i < children.length; i++)
        {
            CcyPair pair = CcyPair.createCcyPair(children[i].getAttribute("name"));
            pairs.add(pair);
            stepByPair.put(pair, Double.valueOf(children[i].getAttribute("step", "0.0001")));
            ndfByPair.put(pair, Boolean.valueOf(children[i].getAttributeAsBoolean("ndf", false)));
            rateByPair.put(pair, createRate(pair, 1, Double.parseDouble(children[i].getAttribute("mid"))));
            Shade shade = new Shade();
            shade.setCcyPair(pair);
            shade.setUniqueId("SHADE-" + pair.getCode() + ":0");
            shadeByPair.put(pair, shade);
        }
    }

    public synchronized void start()
    {
        timer = new Timer("RateComponentsRepository", true);
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                moveRates();
            }
        }, period, period);
    }

    public synchronized void stop()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized CcyPair[] getCcyPairs()
    {
        return (CcyPair[]) pairs.toArray(new CcyPair[pairs.size()]);
    }

    /**
     * A snapshot: later rates do not change it. An unknown pair gives invalid components.
     */
    public RateComponents getCurrentRateComponents(CcyPair ccyPair)
    {
        // The configuration looks up other components, so it is made outside the lock.
        PriceConfig config = getPriceConfig(ccyPair);
        RateComponents components = new RateComponents();
        synchronized (this)
        {
            BaseSpotRate rate = (BaseSpotRate) rateByPair.get(ccyPair);
            if (rate != null)
            {
                components.putBaseSpotRate(rate);
                components.putShade((Shade) shadeByPair.get(ccyPair));
                components.setPriceConfig(config);
            }
            components.setValid(rate != null && rate.isValid());
        }
        return components;
    }

    /**
     * Kept only when newer by uid than the pair's current rate.
     */
    public synchronized void putBaseSpotRate(BaseSpotRate baseSpotRate)
    {
        BaseSpotRate current = (BaseSpotRate) rateByPair.get(baseSpotRate.getCcyPair());
        if (current == null || current.compareUID(baseSpotRate) < 0)
        {
            rateByPair.put(baseSpotRate.getCcyPair(), baseSpotRate);
        }
    }

    public synchronized void putShade(Shade shade)
    {
        shadeByPair.put(shade.getCcyPair(), shade);
    }

    /**
     * The spot date is worked out on each call, so it follows the business date.
     */
    public PriceConfig getPriceConfig(CcyPair ccyPair)
    {
        TenorCalculator calculator = (TenorCalculator) Registry.getInstance().lookup("TenorCalculator");
        PriceConfig config = new PriceConfig();
        synchronized (this)
        {
            config.setNdf(Boolean.TRUE.equals(ndfByPair.get(ccyPair)));
        }
        config.setSpotDate(calculator.resolveTenor(ccyPair, "SPOT"));
        return config;
    }

    private void moveRates()
    {
        CcyPair[] moved = getCcyPairs();
        synchronized (this)
        {
            for (int i = 0; i < moved.length; i++)
            {
                BaseSpotRate rate = (BaseSpotRate) rateByPair.get(moved[i]);
                double step = ((Double) stepByPair.get(moved[i])).doubleValue();
                double mid = rate.getMid() + step * (random.nextInt(3) - 1);
                if (mid > step)
                {
                    rateByPair.put(moved[i], createRate(moved[i], rate.getUid() + 1, mid));
                }
            }
        }
        PriceUpdateDistributor distributor =
                (PriceUpdateDistributor) Registry.getInstance().lookup("PriceUpdateDistributor");
        for (int i = 0; i < moved.length; i++)
        {
            try
            {
                distributor.spotRateUpdated(moved[i]);
            }
            catch (RuntimeException e)
            {
                log.error("Spot rate update failed for " + moved[i], e);
            }
        }
    }

    private static BaseSpotRate createRate(CcyPair pair, long uid, double mid)
    {
        BaseSpotRate rate = new BaseSpotRate();
        rate.setCcyPair(pair);
        rate.setUid(uid);
        rate.setMid(new BigDecimal(mid).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue());
        rate.setValid(true);
        return rate;
    }
}
