/*
 * Holds FX API settings in one internal Properties object and answers each boolean switch from it.
 * Every setProperties call copies the given entries in one by one, overwriting equal keys, so
 * successive calls accumulate rather than replace. The passed object itself is not kept, and each
 * switch reads false when its key is absent.
 */
package ratesapi.fx.common.services.properties;

import java.util.Map;
import java.util.Properties;

import ratesapi.fx.FxApi;

public class FxApiPropertiesImpl implements FxApiProperties {

	private Properties properties = new Properties();

	@Override
	public void setProperties(Properties properties) {
		// Merge passed properties into a single object:
		for (Object element : properties.entrySet()) {
			// Entries are cast to String key and value, as setProperty requires.
			Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
			this.properties.setProperty(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public boolean isMock() {
		// Boolean.valueOf gives true only for "true" in any letter case, so any other text also
		// reads as false.
		return Boolean.valueOf(properties.getProperty(FxApi.MOCK, "FALSE"));
	}

	@Override
	public boolean isAllowPartialQuotes() {
		return Boolean.valueOf(properties.getProperty(FxApi.ALLOW_PARTIAL_QUOTES, "FALSE"));
	}

	@Override
	public boolean isModifyRhsJpyTrades() {
		return Boolean.valueOf(properties.getProperty("modify_rhs_jpy_trades", "FALSE"));
	}

}
