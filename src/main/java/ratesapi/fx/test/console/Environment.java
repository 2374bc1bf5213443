/*
 * Loads named environments, each a name plus a set of properties, from the fx-api-console.xml
 * classpath resource into a static list. load must run before all or forName, which only read that
 * list; FxApiConsole.main calls it once at start. configure copies one environment's properties
 * onto a Connection, which passes each to its FxApi.
 */
package ratesapi.fx.test.console;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Properties;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.xml.sax.SAXException;

public class Environment {
    private static final String RESOURCE_NAME = "fx-api-console.xml";
    /**
     * Shared by every caller and never cleared, so calling load twice adds each environment again.
     */
    private static Collection environments = new ArrayList();

    private final String name;
    private final Properties properties = new Properties();

    static void load() {
        InputStream is = null;
        try {
            is = ClassLoader.getSystemResourceAsStream(RESOURCE_NAME);

            // The system class loader is tried first and the context class loader only when it
            // finds nothing; if both miss, the IOException below is thrown.
            if (is == null) {
                is = Thread.currentThread().getContextClassLoader().getResourceAsStream(RESOURCE_NAME);
            }

            if (is == null) {
                throw new IOException("Configuration resource " + RESOURCE_NAME + " not found");
            }

            DefaultConfigurationBuilder configurationBuilder = new DefaultConfigurationBuilder();
            Configuration configuration = configurationBuilder.build(is);

            // Only direct children named environment become entries; other top-level elements are
            // ignored.
            Configuration[] environmentConfigurations = configuration.getChildren("environment");
            for (int i = 0; i < environmentConfigurations.length; i++) {
                environments.add(new Environment(environmentConfigurations[i]));
            }
        } catch (ConfigurationException e) {
            // Configuration, XML and I/O failures all become an unchecked RuntimeException, so a
            // bad or missing file stops startup.
            throw new RuntimeException(
                "Exception loading configuration from " + RESOURCE_NAME, e);
        } catch (SAXException e) {
            throw new RuntimeException(
                "Exception loading configuration from " + RESOURCE_NAME, e);
        } catch (IOException e) {
            throw new RuntimeException(
                "Exception loading configuration from " + RESOURCE_NAME, e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(
                    "Exception loading configuration from " + RESOURCE_NAME, e);
            }
        }
    }

    static Environment[] all() {
        Environment[] array = (Environment[]) environments.toArray(new Environment[environments.size()]);
        // Sorts a copy by name with case-sensitive compareTo, so uppercase names come first, for
        // example "Prod" before "dev"; the stored list keeps file order.
        Arrays.sort(
            array,
            new Comparator() {
                public int compare(Object first, Object second) {
                    return ((Environment) first).getName().compareTo(((Environment) second).getName());
                }
            });
        return array;
    }

    static Environment forName(String environmentName) throws ConsoleException {
        for (Iterator i = environments.iterator(); i.hasNext();) {
            Environment environment = (Environment) i.next();
            // Case-insensitive; with two environments of the same name, the first one loaded wins.
            if (environment.getName().equalsIgnoreCase(environmentName)) {
                return environment;
            }
        }
        throw new ConsoleException("unknow environment " + environmentName);
    }

    private Environment(Configuration configuration) throws ConfigurationException {
        name = configuration.getAttribute("name");

        // Every child element becomes one property, element name as key and its text as value; a
        // repeated element name keeps the last value.
        Configuration[] propertyConfigurations = configuration.getChildren();
        for (int i = 0; i < propertyConfigurations.length; i++) {
            properties.setProperty(
                propertyConfigurations[i].getName(), propertyConfigurations[i].getValue());
        }
    }

    String getName() {
        return name;
    }

    void configure(Connection connection) {
        // Properties are applied in the Properties hash order, not in file order.
        for (Iterator names = properties.keySet().iterator(); names.hasNext();) {
            String propertyName = (String) names.next();
            connection.setProperty(propertyName, properties.getProperty(propertyName));
        }
    }
}
