/*
 * Each forName call looks up the registry's CurrencyDataRepository and keeps the decimal count it
 * reports for the code, so an instance holds a fixed value that later repository changes do not
 * affect.
 */
package ratesapi.fx.mock;

import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.system.Registry;

import ratesapi.fx.common.services.currencydatarepository.CurrencyDataRepository;

/**
 * A currency's amount decimals, as the registry's CurrencyDataRepository gives them.
 */
public class Currency {

    private final int decimals;

    private Currency(int decimals) {
        this.decimals = decimals;
    }

    public static Currency forName(String code) {
        // The lookup is repeated on every call; nothing is cached between currencies.
        final CurrencyDataRepository repository =
            (CurrencyDataRepository) Registry.getInstance().lookup("CurrencyDataRepository");
        return new Currency(repository.getCurrencyDecimals(Ccy.createCcy(code)));
    }

    public int getDecimals() {
        return decimals;
    }
}
