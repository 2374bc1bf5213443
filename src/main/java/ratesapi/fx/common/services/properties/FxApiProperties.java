/*
 * Read-only view of the FX API's boolean switches, loaded from a Properties object through
 * setProperties.
 */
package ratesapi.fx.common.services.properties;

import java.util.Properties;

public interface FxApiProperties {

	public abstract void setProperties(Properties properties);

	public abstract boolean isMock();

	public abstract boolean isAllowPartialQuotes();
	
	public abstract boolean isModifyRhsJpyTrades();

}
