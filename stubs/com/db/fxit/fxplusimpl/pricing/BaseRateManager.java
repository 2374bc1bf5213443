// Stand-in for the trading platform's rate manager: sends the added pairs forward quote sets from its registry element.
package com.db.fxit.fxplusimpl.pricing;

import com.db.fxplus.comms.nirvana.quote.DefaultQuoteSetSubscriber;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.fxplus.pricing.quote.QuoteType;
import com.db.tradingplus.common.util.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Reads &lt;period&gt; (ms, default 1000) and &lt;currencypair name="EURUSD"&gt; children with
 * &lt;tenor name="1M" midpoints="15.2" spread="0.8"/&gt;. While started, every period each pair
 * added to the price subscriber gets a forward quote set: per tenor, a mid that moves up to half a
 * spread around the configured one, bid and ask half a spread either side, to two decimals.
 */
public class BaseRateManager implements GuiRateManager, Configurable, Startable {
    private static final String CHANNEL = "FWD";

    private final DefaultQuoteSetSubscriber subscriber = new DefaultQuoteSetSubscriber();
    private final FwdCcyPairAdapter adapter = new FwdCcyPairAdapter(subscriber);
    /** pair -> (tenor -> double[] { midpoints, spread }) */
    private final Map pointsByPair = new HashMap();
    private final Random random = new Random();
    private long period = 1000;
    private Timer timer;
    private int nextId;

    public void configure(Configuration config) throws ConfigurationException {
        period = config.getChild("period").getValueAsLong(1000);
        Configuration[] pairs = config.getChildren("currencypair");
        for (int i = 0; i < pairs.length; i++) {
            Map tenors = new LinkedHashMap();
            Configuration[] children = pairs[i].getChildren("tenor");
            for (int j = 0; j < children.length; j++) {
                tenors.put(children[j].getAttribute("name"), new double[] {
                    children[j].getAttributeAsFloat("midpoints"),
                    children[j].getAttributeAsFloat("spread") });
            }
            pointsByPair.put(pairs[i].getAttribute("name"), tenors);
        }
    }

    public synchronized void start() {
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                publishQuoteSets();
            }
        }, period, period);
    }

    /**
     * Stops the quote sets; the listeners are told every quote so far is void.
     */
    public void stop() {
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        subscriber.cancelAllQuotes(CHANNEL);
    }

    public FwdCcyPairAdapter getParentFwdCcyPairAdapter() {
        return adapter;
    }

    private void publishQuoteSets() {
        String[] pairs = subscriber.getCcyPairs();
        for (int i = 0; i < pairs.length; i++) {
            Map tenors = (Map) pointsByPair.get(pairs[i]);
            if (tenors != null) {
                subscriber.publish(CHANNEL, makeQuoteSet(pairs[i], tenors));
            }
        }
    }

    private synchronized QuoteSet makeQuoteSet(String pair, Map tenors) {
        QuoteSet quoteSet = new QuoteSet("FWD-" + (++nextId), pair, QuoteType.FORWARD);
        for (Iterator i = tenors.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            double[] p = (double[]) e.getValue();
            double mid = p[0] + (random.nextDouble() - 0.5) * p[1];
            quoteSet.setPoints((String) e.getKey(), Utilities.roundHalfUp(mid - p[1] / 2, 2),
                Utilities.roundHalfUp(mid + p[1] / 2, 2));
        }
        quoteSet.setTimeReceived(System.currentTimeMillis());
        return quoteSet;
    }
}
