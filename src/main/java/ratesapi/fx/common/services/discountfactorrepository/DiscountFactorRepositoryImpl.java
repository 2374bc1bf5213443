package ratesapi.fx.common.services.discountfactorrepository;

import com.db.abfx.cash.client.command.GetDiscountFactorsCommand;
import com.db.tradingplus.common.enum_.ProductType;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.services.commandexecutor.CommandExecutor;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.TimedHashMap;

import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Caches discount factors per currency. configure must run before getDiscountFactors, or the map
 * is null.
 */
public class DiscountFactorRepositoryImpl  implements DiscountFactorRepository, Configurable{

    private  final Log log = LogFactory.getLog(DiscountFactorRepositoryImpl.class);
    private Map discountFactorsByCcy;

    public void configure(Configuration config) throws ConfigurationException {
        // Cache timeout in millis passed to timed hash map
        long cacheTimeoutInMillis = config.getChild("cacheTimeoutInMillis").getValueAsLong();
        // The configured timeout in milliseconds is passed to TimedHashMap.
        discountFactorsByCcy = new TimedHashMap(cacheTimeoutInMillis);
    }

    /**
     * Returns a discount factors for a given currency from a cache. If they are not in the cache, they
     * will be fetched remotely.
     */
    public synchronized DiscountFactors getDiscountFactors(String ccy) throws Exception {
        // Synchronized, so concurrent misses for one currency fetch it once. This also holds every
        // other lookup during the remote call.
        DiscountFactors discountFactors = (DiscountFactors) discountFactorsByCcy.get(ccy);
        if (discountFactors == null) {
            // Lookup the command executor
            Registry registry = Registry.getInstance();
            CommandExecutor commandExecutor = (CommandExecutor) registry.lookup("CommandExecutor");

            // Create the command object
            GetDiscountFactorsCommand getDiscountFactorsCommand = new GetDiscountFactorsCommand(ccy);

            // Execute the command, get the result and populate the discount factor holder.
            // An exception from execute propagates, and nothing is cached for that currency.
            getDiscountFactorsCommand = (GetDiscountFactorsCommand) commandExecutor.execute(ProductType.FX, getDiscountFactorsCommand);
            discountFactors = new DiscountFactors(
                        getDiscountFactorsCommand.getQuoteSet(),
                        getDiscountFactorsCommand.getAmountDecimals());

            // Store the discount factor details in the cache.
            discountFactorsByCcy.put(ccy, discountFactors);
        }
        return discountFactors;
    }
}
