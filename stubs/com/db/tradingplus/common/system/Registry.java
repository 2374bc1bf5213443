// Stand-in for the trading platform's component registry: components named in registry.xml, made on first lookup.
package com.db.tradingplus.common.system;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;

/**
 * Reads registry.xml from the class path root:
 * <pre>
 * &lt;registry&gt;
 *   &lt;component name=".." class=".." aliases="a,b"&gt; ..its configuration.. &lt;/component&gt;
 * &lt;/registry&gt;
 * </pre>
 * A component is made by its no-arg constructor on the first lookup of any of its names, and
 * configured with its own element when it is Configurable. Lookups are synchronized; a
 * component's configure may look up other components.
 */
public class Registry
{
    private static final String REGISTRY_FILE = "registry.xml";

    private static Registry instance;

    /** Every name (component name, alias or bound name) to its component name. */
    private final Map componentNames = new HashMap();
    /** Component name to its element. */
    private final Map configurations = new HashMap();
    /** Component name to the object, once made. */
    private final Map components = new HashMap();

    private Registry(Configuration registry)
    {
        Configuration[] children = registry.getChildren("component");
        for (int i = 0; i < children.length; i++)
        {
            String name = children[i].getAttribute("name", null);
            if (name == null)
            {
                throw new RuntimeException("A component in " + REGISTRY_FILE + " has no name");
            }
            configurations.put(name, children[i]);
            componentNames.put(name, name);
            StringTokenizer aliases =
                    new StringTokenizer(children[i].getAttribute("aliases", ""), ",");
            while (aliases.hasMoreTokens())
            {
                componentNames.put(aliases.nextToken().trim(), name);
            }
        }
    }

    public static synchronized Registry getInstance()
    {
        if (instance == null)
        {
            instance = new Registry(load());
        }
        return instance;
    }

    private static Configuration load()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
        {
            loader = Registry.class.getClassLoader();
        }
        InputStream in = loader.getResourceAsStream(REGISTRY_FILE);
        if (in == null)
        {
            throw new RuntimeException("Unable to find " + REGISTRY_FILE + " on the class path");
        }
        try
        {
            try
            {
                return new DefaultConfigurationBuilder().build(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to read " + REGISTRY_FILE, e);
        }
    }

    /**
     * The component serving name, made and configured on its first lookup. An unknown name
     * throws a RuntimeException naming it.
     */
    public synchronized Object lookup(String name)
    {
        String componentName = resolve(name);
        Object component = components.get(componentName);
        if (component == null)
        {
            component = create(componentName);
            components.put(componentName, component);
        }
        return component;
    }

    /**
     * From now on name serves the same object as the component target (or its alias).
     */
    public synchronized void bind(String name, String target)
    {
        componentNames.put(name, resolve(target));
    }

    private String resolve(String name)
    {
        String componentName = (String) componentNames.get(name);
        if (componentName == null)
        {
            throw new RuntimeException("Unknown component: " + name);
        }
        return componentName;
    }

    private Object create(String componentName)
    {
        Configuration configuration = (Configuration) configurations.get(componentName);
        String className = configuration.getAttribute("class", null);
        Object component;
        try
        {
            component = Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot create component " + componentName
                    + " of class " + className, e);
        }
        if (component instanceof Configurable)
        {
            try
            {
                ((Configurable) component).configure(configuration);
            }
            catch (ConfigurationException e)
            {
                throw new RuntimeException("Cannot configure component " + componentName, e);
            }
        }
        return component;
    }
}
