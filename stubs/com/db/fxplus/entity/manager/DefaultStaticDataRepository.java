// Stand-in for the trading platform's static data: the currency pairs of its registry element.
package com.db.fxplus.entity.manager;

import com.db.fxplus.pricing.quote.CcyPairData;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Reads &lt;currencypair name="EURUSD" spotPriceDecimals="5" spotTickSize="4"
 * forwardPointsDecimals="2" forwardPointsTickSize="4" outrightPriceDecimals="6"/&gt; children;
 * every attribute is required.
 */
public class DefaultStaticDataRepository implements StaticDataRepository, Configurable {
    private final Map pairs = new HashMap();

    public void configure(Configuration config) throws ConfigurationException {
        Configuration[] children = config.getChildren("currencypair");
        for (int i = 0; i < children.length; i++) {
            Configuration c = children[i];
            String name = c.getAttribute("name");
            pairs.put(name, new CcyPairData(name,
                c.getAttributeAsInteger("spotPriceDecimals"),
                c.getAttributeAsInteger("spotTickSize"),
                c.getAttributeAsInteger("forwardPointsDecimals"),
                c.getAttributeAsInteger("forwardPointsTickSize"),
                c.getAttributeAsInteger("outrightPriceDecimals")));
        }
    }

    public synchronized CcyPairData getCcyPairData(String ccyPair) {
        return (CcyPairData) pairs.get(ccyPair);
    }
}
