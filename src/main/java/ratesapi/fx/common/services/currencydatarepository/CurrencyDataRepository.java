package ratesapi.fx.common.services.currencydatarepository;

import com.db.tradingplus.common.domain.Ccy;

/**
 * Static data of currencies.
 */
public interface CurrencyDataRepository
{
    /**
     * @return the number of decimals amounts in this currency are given in
     */
    public int getCurrencyDecimals(Ccy ccy);
}
