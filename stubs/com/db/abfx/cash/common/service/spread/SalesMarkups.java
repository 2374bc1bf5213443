// Stand-in for the trading platform's sales spread settings: a markup in pips per client, or a default.
package com.db.abfx.cash.common.service.spread;

import com.db.abfx.cash.common.domain.Price;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Read from a spreader's element; the markup moves each side away from the client by that many
 * pips (price.getFwdPipFactor() rate units per pip):
 * <pre>
 * &lt;default pips="0.5"/&gt;
 * &lt;client id="CLIENT1" pips="1.0"/&gt;
 * </pre>
 */
class SalesMarkups
{
    private final Map pipsByClientId = new HashMap();
    private double defaultPips;

    void configure(Configuration config) throws ConfigurationException
    {
        defaultPips = Double.parseDouble(config.getChild("default").getAttribute("pips", "0"));
        Configuration[] clients = config.getChildren("client");
        for (int i = 0; i < clients.length; i++)
        {
            pipsByClientId.put(clients[i].getAttribute("id"), Double.valueOf(clients[i].getAttribute("pips")));
        }
    }

    /**
     * The markup of the price's client, in rate units.
     */
    double getMarkup(Price price)
    {
        Double pips = price.getClientPK() == null ? null : (Double) pipsByClientId.get(price.getClientPK().getClientId());
        return (pips != null ? pips.doubleValue() : defaultPips) * price.getFwdPipFactor();
    }
}
