/*
 * Stands in for InterventionRequester without contacting any pricing service. Each rate request
 * returns a fresh id from the registered IdGenerator, and every other interface method does
 * nothing or returns a fixed value. No arguments are read, so the RateListener passed to a request
 * is never called and every credit check passes. The ids it hands out are not tracked, so
 * acceptTraded and cancelRequest accept any string and isSubscribed reports false for all of them.
 */
package ratesapi.fx.common.services.interventionrequester;

import com.db.fxit.fxplusimpl.pricing.GuiRateManager;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.logging.Log;
import com.db.tradingplus.common.logging.LogFactory;
import com.db.tradingplus.common.system.Registry;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.RateListener;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.common.services.idgenerator.IdGenerator;

public class InterventionRequesterMock
        implements InterventionRequester
{
    public InterventionRequesterMock()
    {
        super();
    }

    public String requestSpotRates(CcyPair ccyPair, BuySell buySell,
                                   Ccy tradingCcy, Tenor spotTenor,
                                   double amount, ClientPK clientPk,
                                   RateListener rateListener, boolean passOrderIntervention)
            throws FxApiException
    {
        // The IdGenerator is looked up in the Registry on every call rather than cached, so it
        // must be registered under that name before any request is made; an object of another type
        // registered there would raise ClassCastException here.
        return ((IdGenerator) Registry.getInstance().
                lookup("IdGenerator")).generateId();
    }

    public String requestOutrightRates(CcyPair ccyPair, BuySell buySell,
                                       Ccy tradingCcy, Tenor outrightTenor,
                                       double amount, ClientPK clientPk,
                                       RateListener rateListener)
            throws FxApiException
    {
        return ((IdGenerator) Registry.getInstance().
                lookup("IdGenerator")).generateId();
    }

    public String requestSwapRates(CcyPair ccyPair, BuySell buySell,
                                   Ccy tradingCcy, Tenor nearTenor,
                                   double nearAmount, Tenor farTenor,
                                   double farAmount, ClientPK clientPk,
                                   RateListener rateListener)
            throws FxApiException
    {
        return ((IdGenerator) Registry.getInstance().
                lookup("IdGenerator")).generateId();
    }

    /**
     * Returning without throwing FxApiException means every spot, outright and swap credit check
     * succeeds.
     */
    public void creditCheckSpot(CcyPair ccyPair, BuySell buySell,
                                Ccy tradingCcy, double amount,
                                ClientPK clientPk)
            throws FxApiException
    {
    }

    public void creditCheckOutright(CcyPair ccyPair, BuySell buySell,
                                    Ccy tradingCcy, Tenor tenor,
                                    double amount, ClientPK clientPk)
            throws FxApiException
    {
    }

    public void creditCheckSwap(CcyPair ccyPair, BuySell buySell,
                                Ccy tradingCcy, Tenor nearTenor, double nearAmount,
                                Tenor farTenor, double farAmount, ClientPK clientPk)
            throws FxApiException
    {
    }

    public void acceptTraded(String requestId)
    {
    }

    public void cancelRequest(String requestId)
    {
    }

    public GuiRateManager getGuiRateManager()
    {
        // Callers get null, so code that dereferences the GUI rate manager would raise
        // NullPointerException against this mock.
        return null;
    }

    /**
     * isSubscribed is not part of InterventionRequester and can be reached only through this class
     * type.
     */
    public boolean isSubscribed(String requestId)
    {
        return false;
    }

    private final Log log = LogFactory.getLog(InterventionRequesterMock.class);
}
