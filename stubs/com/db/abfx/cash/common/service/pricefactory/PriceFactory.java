// Stand-in for the trading platform's price factory: builds the prices that the pricers fill in.
package com.db.abfx.cash.common.service.pricefactory;

import com.db.abfx.cash.common.domain.Price;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;

public interface PriceFactory
{
    Price createLadderedSpotPrice(CcyPair ccyPair, ClientPK clientPK, Ccy amountCcy, double amount);

    Price createLadderedOutrightPrice(CcyPair ccyPair, ClientPK clientPK, Ccy amountCcy, double amount);

    Price createLadderedSwapPrice(CcyPair ccyPair, ClientPK clientPK, Ccy amountCcy, double nearAmount, double farAmount);

    Price createCoreSpotPrice(CcyPair ccyPair, ClientPK clientPK);

    void validatePrice(Price price);
}
