package ratesapi.fx.mock.services.ladder;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

import ratesapi.fx.mock.domain.Ladders;

/**
 * Ladders per pair from the configuration:
 * <pre>
 *   &lt;currencypair name="EURUSD"&gt;
 *     &lt;rung amount="1000000" pips="0.5"/&gt;
 *     &lt;rung amount="4000000" pips="1" side="ASK"/&gt;
 *   &lt;/currencypair&gt;
 * </pre>
 * Rungs are filled in the order given. A rung without side belongs to both the bid and the ask
 * ladder.
 */
public class LaddersRepositoryImpl implements LaddersRepository, Configurable {

    /** Pair name to Ladders; filled only by configure. */
    private final Map byPair = new HashMap();

    public void configure(Configuration configuration) throws ConfigurationException {
        final Configuration[] pairs = configuration.getChildren("currencypair");
        for (int i = 0; i < pairs.length; ++i) {
            final Ladders ladders = new Ladders();
            final Configuration[] rungs = pairs[i].getChildren("rung");
            for (int j = 0; j < rungs.length; ++j) {
                final double amount = Double.parseDouble(rungs[j].getAttribute("amount"));
                final double pips = Double.parseDouble(rungs[j].getAttribute("pips"));
                final String side = rungs[j].getAttribute("side", "");
                if (!side.equalsIgnoreCase("ASK")) {
                    ladders.addBidRung(amount, pips);
                }
                if (!side.equalsIgnoreCase("BID")) {
                    ladders.addAskRung(amount, pips);
                }
            }
            byPair.put(pairs[i].getAttribute("name"), ladders);
        }
    }

    public Ladders lookup(String clientId, String currencyPair) {
        final Ladders ladders = (Ladders) byPair.get(currencyPair);
        if (ladders == null) {
            throw new IllegalArgumentException("No ladders for " + currencyPair);
        }
        return ladders;
    }
}
