package ratesapi.fx.common.services.currencydatarepository;

import com.db.tradingplus.common.domain.Ccy;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Currency decimals from the component's configuration, one child per currency:
 * <pre>
 *   &lt;currency code="EUR" decimals="2"/&gt;
 *   &lt;currency code="JPY" decimals="0"/&gt;
 * </pre>
 * A currency that is not configured has 2 decimals.
 */
public class CurrencyDataRepositoryImpl implements CurrencyDataRepository, Configurable
{
    static final int DEFAULT_DECIMALS = 2;

    /** Currency code to Integer decimals. */
    private final Map decimalsByCode = new HashMap();

    public void configure(Configuration config) throws ConfigurationException
    {
        Configuration[] currencies = config.getChildren("currency");
        for (int i = 0; i < currencies.length; i++)
        {
            String code = currencies[i].getAttribute("code");
            int decimals = currencies[i].getAttributeAsInteger("decimals");
            decimalsByCode.put(code, new Integer(decimals));
        }
    }

    public int getCurrencyDecimals(Ccy ccy)
    {
        Integer decimals = (Integer)decimalsByCode.get(ccy.getCode());
        return decimals == null ? DEFAULT_DECIMALS : decimals.intValue();
    }
}
