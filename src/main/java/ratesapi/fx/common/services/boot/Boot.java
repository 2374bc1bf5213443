package ratesapi.fx.common.services.boot;

import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.system.Registry;

/**
 * Starts the components of one mode (registered as fxapi/mock/Boot or fxapi/Boot). Each
 * <component name="..." serves="..."/> child, in order, is made to serve its shared name (for
 * example RateSubscriber) and is started when it is Startable. stop stops them in reverse order.
 */
public class Boot implements Configurable, Startable {
    private static final Log log = LogFactory.getLog(Boot.class);

    private String[] names;
    private String[] serves;
    /**
     * The started components, the last started first.
     */
    private final List started = new ArrayList();

    public void configure(Configuration configuration) throws ConfigurationException {
        Configuration[] components = configuration.getChildren("component");
        names = new String[components.length];
        serves = new String[components.length];
        for (int i = 0; i < components.length; i++) {
            names[i] = components[i].getAttribute("name");
            serves[i] = components[i].getAttribute("serves", null);
        }
    }

    /**
     * A failing component stops those already started before the failure is thrown on.
     */
    public synchronized void start() throws Exception {
        Registry registry = Registry.getInstance();
        try {
            for (int i = 0; i < names.length; i++) {
                if (serves[i] != null) {
                    registry.bind(serves[i], names[i]);
                }
                Object component = registry.lookup(names[i]);
                if (component instanceof Startable) {
                    log.info("Starting " + names[i]);
                    ((Startable) component).start();
                    started.add(0, names[i]);
                }
            }
        } catch (Exception e) {
            log.error("Start failed", e);
            stop();
            throw e;
        }
    }

    /**
     * Every component is stopped even when one of them fails to stop.
     */
    public synchronized void stop() {
        while (!started.isEmpty()) {
            String name = (String) started.remove(0);
            try {
                log.info("Stopping " + name);
                ((Startable) Registry.getInstance().lookup(name)).stop();
            } catch (Exception e) {
                log.error("Stop failed: " + name, e);
            }
        }
    }
}
