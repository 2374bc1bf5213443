package ratesapi.fx.common.domain;

import com.db.tradingplus.common.domain.pk.ClientPK;

import ratesapi.fx.Quote;
import ratesapi.fx.common.PriceQuote;

/**
 * One leg of an SSP (net spot plus forward legs) request: side, tenor, amount and client of the
 * leg, and once quoted the quote to book it from. A leg may be broken out into legs of other
 * clients, which are then booked in its place.
 */
public class SspLeg
{
    private final String buySell;
    private final String tenor;
    private final double amount;
    private final ClientPK clientPK;
    private final SspLeg[] breakouts;
    private PriceQuote quote;

    /**
     * @param buySell "B" or "S"
     * @param tenor a tenor mnemonic or ISO date
     * @param breakouts the legs this one is broken out into, or null
     */
    public SspLeg(String buySell, String tenor, double amount, ClientPK clientPK, SspLeg[] breakouts)
    {
        this.buySell = buySell;
        this.tenor = tenor;
        this.amount = amount;
        this.clientPK = clientPK;
        this.breakouts = breakouts;
    }

    public Quote getQuote()
    {
        return quote;
    }

    public void setQuote(PriceQuote quote)
    {
        this.quote = quote;
    }

    public boolean hasBreakouts()
    {
        return breakouts != null && breakouts.length > 0;
    }

    public SspLeg[] getBreakouts()
    {
        return breakouts;
    }

    /**
     * The trade request of this leg's quote, booked on behalf of the leg's client.
     */
    public TradeRequestParameter createTradeRequestParameter(String clientTradeReference)
    {
        return quote.createTradeRequestParameter(clientTradeReference, "CLIENT_TRADE_REQUEST_TYPE",
                                                 clientPK.getClientId());
    }

    public double getAmount()
    {
        return amount;
    }

    public ClientPK getClientPK()
    {
        return clientPK;
    }

    public String getBuySell()
    {
        return buySell;
    }

    public String getTenor()
    {
        return tenor;
    }
}
