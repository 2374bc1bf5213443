package ratesapi.fx.common.services.interventionrequester;

import com.db.abfx.cash.common.domain.Price;
import com.db.fxit.fxplusimpl.pricing.GuiRateManager;
import com.db.fxplus.pricing.quote.QuoteSet;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.RateListener;
import ratesapi.fx.common.RateSubscription;
import ratesapi.fx.common.Tenor;

/**
 * Server-side intervention requester (skeleton; behaviour follows).
 */
public class InterventionRequesterImpl implements InterventionRequester
{
    public InterventionRequesterImpl()
    {
    }

    public void creditCheckSpot(CcyPair ccyPair, BuySell buySell, Ccy tenorCcy, double amount,
                                ClientPK clientPk) throws FxApiException
    {
    }

    public void creditCheckOutright(CcyPair ccyPair, BuySell buySell, Ccy tenorCcy, Tenor tenor,
                                    double amount, ClientPK clientPk) throws FxApiException
    {
    }

    public void creditCheckSwap(CcyPair ccyPair, BuySell tenorBuySell, Ccy tenorCcy,
                                Tenor nearTenor, double nearAmount, Tenor farTenor,
                                double farAmount, ClientPK clientPk) throws FxApiException
    {
    }

    public String requestSpotRates(CcyPair ccyPair, BuySell buySell, Ccy tenorCcy,
                                   Tenor spotTenor, double amount, ClientPK clientPk,
                                   RateListener rateListener, boolean passOrderIntervention)
            throws FxApiException
    {
        return null;
    }

    public String requestOutrightRates(CcyPair ccyPair, BuySell buySell, Ccy tenorCcy,
                                       Tenor outrightTenor, double amount, ClientPK clientPk,
                                       RateListener rateListener) throws FxApiException
    {
        return null;
    }

    public String requestSwapRates(CcyPair ccyPair, BuySell tenorBuySell, Ccy nearTenorCcy,
                                   Tenor nearTenor, double nearAmount, Tenor farTenor,
                                   double farAmount, ClientPK clientPk, RateListener rateListener)
            throws FxApiException
    {
        return null;
    }

    public void acceptTraded(String requestId)
    {
    }

    public void cancelRequest(String requestId)
    {
    }

    public GuiRateManager getGuiRateManager()
    {
        return (GuiRateManager) com.db.tradingplus.common.system.Registry.getInstance().lookup("server/RateManager");
    }

    public static Price createSpotPrice(RateSubscription subscription, QuoteSet quoteSet)
            throws FxApiException
    {
        return null;
    }

    public static Price createOutrightPrice(RateSubscription subscription, QuoteSet quoteSet)
            throws FxApiException
    {
        return null;
    }

    public static Price createSwapPrice(RateSubscription subscription, QuoteSet quoteSet)
            throws FxApiException
    {
        return null;
    }
}
