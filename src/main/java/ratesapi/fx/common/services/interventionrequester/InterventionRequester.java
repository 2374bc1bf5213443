/*
 * Declares the operations a client uses to credit-check and request FX rates for spot, outright
 * and swap deals, and then to accept or cancel the resulting request. The rate-request methods
 * return a String, and acceptTraded and cancelRequest take a String requestId. Each rate-request
 * method also takes a RateListener. Every credit-check and rate-request method declares
 * FxApiException, and the remaining three methods declare no checked exception.
 */
package ratesapi.fx.common.services.interventionrequester;

import com.db.fxit.fxplusimpl.pricing.GuiRateManager;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.pk.ClientPK;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.RateListener;
import ratesapi.fx.common.Tenor;

public interface InterventionRequester
{
    public void creditCheckSpot(CcyPair ccyPair, BuySell buySell,
                                Ccy tradingCcy, double amount,
                                ClientPK clientPk)
            throws FxApiException;
    
    public void creditCheckOutright(CcyPair ccyPair, BuySell buySell,
                                    Ccy tradingCcy, Tenor tenor,
                                    double amount, ClientPK clientPk)
            throws FxApiException;
    
    /**
     * The swap check takes a separate tenor and amount for the near leg and for the far leg, the
     * same pairing that requestSwapRates takes.
     */
    public void creditCheckSwap(CcyPair ccyPair, BuySell buySell,
                                Ccy tradingCcy, Tenor nearTenor, double nearAmount,
                                Tenor farTenor, double farAmount, ClientPK clientPk)
            throws FxApiException;
    
    /**
     * Only the spot request carries the passOrderIntervention flag.
     */
    public String requestSpotRates(CcyPair ccyPair, BuySell buySell,
                                   Ccy tradingCcy, Tenor spotTenor,
                                   double amount, ClientPK clientPk,
                                   RateListener rateListener, boolean passOrderIntervention)
            throws FxApiException;
    
    public String requestOutrightRates(CcyPair ccyPair, BuySell buySell,
                                       Ccy tradingCcy, Tenor outrightTenor,
                                       double amount, ClientPK clientPk,
                                       RateListener rateListener)
            throws FxApiException;
    
    public String requestSwapRates(CcyPair ccyPair, BuySell buySell,
                                   Ccy tradingCcy, Tenor nearTenor,
                                   double nearAmount, Tenor farTenor,
                                   double farAmount, ClientPK clientPk,
                                   RateListener rateListener)
            throws FxApiException;
    
    /**
     * acceptTraded and cancelRequest both take a request id as a plain String, the same type the
     * request methods return.
     */
    public void acceptTraded(String requestId);
    
    public void cancelRequest(String requestId);
    
    public GuiRateManager getGuiRateManager();
}
