package ratesapi.fx.common.services.idgenerator;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Ids are a prefix followed by a counter that starts at 1: "FX1", "FX2", ... The prefix comes from
 * the optional child element &lt;prefix&gt; of the component's configuration (default "FX").
 * Safe for concurrent use.
 */
public class IdGeneratorImpl implements IdGenerator, Configurable
{
    private String prefix = "FX";
    private long counter;

    public void configure(Configuration config) throws ConfigurationException
    {
        this.prefix = config.getChild("prefix").getValue(this.prefix);
    }

    public synchronized String generateId()
    {
        counter++;
        return prefix + counter;
    }
}
