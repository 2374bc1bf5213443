/*
 * Holds the parameters of one trade request, with a TradeGuard stored beside them. Most setters
 * and getters for object fields throw RuntimeException on null, so such a getter fails until its
 * setter has run. Primitive fields have no checks and default to zero or false. Comments, the PI
 * stream ids, fboInstructions and guard accept and return null freely; tradeType rejects null only
 * when set. format gives a log-oriented view with rounded rates and the bank price as spot
 * bid/ask. toString lists the stored values as they are.
 */
package ratesapi.fx.common.domain;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateType;
import com.db.abfx.cash.common.domain.trade.FboInstruction;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.util.Stringifier;

import ratesapi.fx.common.BuySell;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.common.TradeGuard;

/**
 * This is the central class for trade request:
 * - Container for request parameters
 * - Trade guard
 */
public class TradeRequestParameter {

    private String clientQuoteId;
    /**
     * Stored and returned only; no method here checks or formats it.
     */
    private long timestamp;
    private Product product;
    private CcyPair currencyPair;
    private Ccy currency;
    private BuySell buySell;
    /**
     * Defaults to 0.0 until set; it is kept apart from rate, which is the rate actually requested.
     */
    private double spotRate;
    private Tenor tenor;
    private double rate;
    private double amount;
    private Tenor farTenor;
    private double farRate;
    private double farAmount;
    private String onBehalfOf;
    private String clientTradeReference;
    /**
     * Enum-typed rate kind; like the other reference fields, its accessors reject null.
     */
    private RateType rateType;
    //who initiated the trade
    private String tradeType;
    /**
     * Must be set before format is called, because format reads its spot leg directly.
     */
    private Price bankPrice;
    private boolean intervention;
    /**
     * The PI stream ids are printed by format and toString only when the matching FromPI flag is
     * true.
     */
    private String spotPIStreamId;
    private String fwdPIStreamId;
    private boolean spotFromPI;
    private boolean fwdFromPI;
    // FBO instructions
    private FboInstruction[] fboInstructions;
    private String comments;

    /**
     * Stored and returned only; no method of this class calls it.
     */
    private TradeGuard guard;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getClientQuoteId() {
        // Throwing here instead of returning null makes a read before setClientQuoteId fail at the
        // point of use.
        if (clientQuoteId == null)
            throw new RuntimeException("clientQuoteId == null");
        return clientQuoteId;
    }

    public void setClientQuoteId(String clientQuoteId) {
        if (clientQuoteId == null)
            throw new RuntimeException("clientQuoteId == null");
        this.clientQuoteId = clientQuoteId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Product getProduct() { //SPOT, OUTRIGHT, SWAP
        // Same fail-fast rule as clientQuoteId; format and toString read the field directly, so an
        // unset product prints rather than throws there.
        if (product == null)
            throw new RuntimeException("product == null");
        return product;
    }

    public void setProduct(Product product) { //SPOT, OUTRIGHT, SWAP
        if (product == null)
            throw new RuntimeException("product == null");
        this.product = product;
    }

    public CcyPair getCurrencyPair() {
        if (currencyPair == null)
            throw new RuntimeException("currencyPair == null");
        return currencyPair;
    }

    public void setCurrencyPair(CcyPair currencyPair) {
        if (currencyPair == null)
            throw new RuntimeException("currencyPair == null");
        this.currencyPair = currencyPair;
    }

    public Ccy getCurrency() {
        if (currency == null)
            throw new RuntimeException("currency == null");
        return currency;
    }

    public void setCurrency(Ccy currency) {
        if (currency == null)
            throw new RuntimeException("currency == null");
        this.currency = currency;
    }

    public BuySell getBuySell(){ //this is from banks point of view
        if (buySell == null) {
            throw new RuntimeException("buySell == null");
        }
        return buySell;
    }

    public void setBuySell(BuySell buySell){ //this is from banks point of view
        if (buySell == null) {
            throw new RuntimeException("buySell == null");
        }
        this.buySell = buySell;
    }

    /**
     * The spot price the client used to calculate the rate supplied with this trade request.
     */
    public double getSpotRate() { return spotRate; }

    /**
     * No range or sign check; any double, including 0.0, is kept.
     */
    public void setSpotRate(double spotRate) {
        this.spotRate = spotRate;
    }

    public Tenor getTenor() {
        if (tenor == null) {
            throw new RuntimeException("tenor == null");
        }
        return tenor;
    }

    /**
     * Tenor should either be one of SPOT, TOM, TOD, or numeric like 1M, 2M, etc
     * @param tenor one of SPOT, TOM, TOD, or numeric like 1M, 2M, etc
     */
    public void setTenor(Tenor tenor) {
        if (tenor == null) {
            throw new RuntimeException("tenor == null");
        }
        this.tenor = tenor;
    }

    /**
     * @return the outright rate. In the case of SWAP, this is the NEAR leg.
     */
    public double getRate() {
        // For SPOT and OUTRIGHT this is the single leg's rate; the far values hold the swap's
        // second leg.
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        // Not validated; zero stays zero and no sign rule is applied here.
        this.amount = amount;
    }

    /**
     * Far leg values apply only to a SWAP
     */
    public double getFarRate() {
        // Remains 0.0 when the product is not a SWAP, since nothing sets it then.
        return farRate;
    }

    public void setFarRate(double farRate) {
        this.farRate = farRate;
    }

    public Tenor getFarTenor() { //6M, 1Y, etc
        // Reading this for a non-swap request throws unless a far tenor was set anyway.
        if (farTenor == null)
            throw new RuntimeException("farTenor == null");
        return farTenor;
    }

    public void setFarTenor(Tenor farTenor) { //6M, 1Y, etc
        if (farTenor == null)
            throw new RuntimeException("farTenor == null");
        this.farTenor = farTenor;
    }

    public double getFarAmount() {
        return farAmount;
    }

    public void setFarAmount(double farAmount) {
        this.farAmount = farAmount;
    }

    /**
     * @return the customer ID along with the trader user ID, i.e. trader ID "trader1"
     * with customer ID "CUST1" would return "CUST1(trader1)"
     */
    public String getOnBehalfOf() {
        if (onBehalfOf == null)
            throw new RuntimeException("onBehalfOf == null");
        return onBehalfOf;
    }

    public void setOnBehalfOf(String onBehalfOf) {
        if (onBehalfOf == null)
            throw new RuntimeException("onBehalfOf == null");
        this.onBehalfOf = onBehalfOf;
    }

    public String getClientTradeReference() {
        if (clientTradeReference == null)
            throw new RuntimeException("clientTradeReference == null");
        return clientTradeReference;
    }

    public void setClientTradeReference(String clientTradeReference) {
        if (clientTradeReference == null)
            throw new RuntimeException("clientTradeReference == null");
        this.clientTradeReference = clientTradeReference;
    }

    public RateType getRateType() {
        if (rateType == null)
            throw new RuntimeException("rateType == null");
        return rateType;
    }

    public void setRateType(RateType rateType) {
        if (rateType == null)
            throw new RuntimeException("rateType == null");
        this.rateType = rateType;
    }

    /**
     * @return Does *NOT* differentiate between SPOT, OUTRIGHT, and SWAP
     */
    public Price getBankPrice() {
        if (bankPrice == null)
            throw new RuntimeException("bankPrice == null");
        return bankPrice;
    }

    public void setBankPrice(Price bankPrice) {
        if (bankPrice == null)
            throw new RuntimeException("bankPrice == null");
        this.bankPrice = bankPrice;
    }

    public boolean isIntervention() {
        return intervention;
    }

    public void setIntervention(boolean intervention) {
        this.intervention = intervention;
    }

    public String getTradeType() {
        // Returns the field without a null check, so an unset value comes back as null.
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        if (tradeType == null)
            throw new RuntimeException("tradeType == null");
        this.tradeType = tradeType;
    }

    public String getSpotPIStreamId() {
        return spotPIStreamId;
    }

    public void setSpotPIStreamId(String spotPIStreamId) {
        this.spotPIStreamId = spotPIStreamId;
    }

    public String getFwdPIStreamId() {
        return fwdPIStreamId;
    }

    public void setFwdPIStreamId(String fwdPIStreamId) {
        this.fwdPIStreamId = fwdPIStreamId;
    }

    public boolean isSpotFromPI() {
        return spotFromPI;
    }

    public void setSpotFromPI(boolean spotFromPI) {
        this.spotFromPI = spotFromPI;
    }

    public boolean isFwdFromPI() {
        return fwdFromPI;
    }

    public void setFwdFromPI(boolean fwdFromPI) {
        this.fwdFromPI = fwdFromPI;
    }

    public FboInstruction[] getFboInstructions() {
        // Returns the stored array itself, so changes made through it are seen by this object.
        return fboInstructions;
    }

    public void setFboInstructions(FboInstruction[] fboInstructions) {
        this.fboInstructions = fboInstructions;
    }

    public String format(){
        // Reads fields directly instead of through the getters, so unset fields do not throw here.
        Stringifier stringifier = new Stringifier(this);
        stringifier.add("clientQuoteId", clientQuoteId);
        stringifier.add("product", product);
        stringifier.add("currencyPair", currencyPair);
        stringifier.add("currency", currency);
        stringifier.add("buySell", buySell);
        // Rounds to 12 decimal places for display; for example 1.17512345678912345 times 1e12
        // rounds to 1175123456789, which divides back to 1.175123456789.
        stringifier.add("spotRate", Math.round(spotRate * 1000000000000d) / 1000000000000d);
        stringifier.add("tenor", tenor);
        stringifier.add("rate", Math.round(rate * 1000000000000d) / 1000000000000d);
        stringifier.add("amount", amount);
        stringifier.add("farTenor", farTenor);
        stringifier.add("farRate", Math.round(farRate * 1000000000000d) / 1000000000000d);
        stringifier.add("farAmount", farAmount);
        stringifier.add("onBehalfOf", onBehalfOf);
        stringifier.add("clientTradeReference", clientTradeReference);
        stringifier.add("rateType", rateType);

        stringifier.add("tradeType", tradeType);
        // Shows the bank price as sales spot bid/ask, such as "1.175/1.1752"; this dereferences
        // bankPrice, so format throws NullPointerException if it was never set.
        PriceLeg spotLeg = bankPrice.getSpotLeg();
        stringifier.add("bankPrice", "" + spotLeg.getSalesSpot(MarketSide.BID) + '/' + spotLeg.getSalesSpot(MarketSide.ASK));
        stringifier.add("intervention", intervention);
        stringifier.add("spotPI", spotFromPI);
        // The stream id is added only when the value came from PI, which keeps the output short
        // otherwise.
        if (isSpotFromPI()) {
            stringifier.add("spotPIStreamId", spotPIStreamId);
        }
        stringifier.add("fwdPI", fwdFromPI);
        if (isFwdFromPI()) {
            stringifier.add("fwdPIStreamId", fwdPIStreamId);
        }
        return stringifier.toString();
    }

    public TradeGuard getGuard() {
        return guard;
    }

    public void setGuard(TradeGuard guard) {
        this.guard = guard;
    }

    /**
     * Unlike format, rates are not rounded and the whole bankPrice object is passed on, so this
     * method does not itself dereference bankPrice.
     */
    public String toString(){
        Stringifier stringifier = new Stringifier(this);
        stringifier.add("clientQuoteId", clientQuoteId);
        stringifier.add("product", product);
        stringifier.add("currencyPair", currencyPair);
        stringifier.add("currency", currency);
        stringifier.add("buySell", buySell);
        stringifier.add("spotRate", spotRate);
        stringifier.add("tenor", tenor);
        stringifier.add("rate", rate);
        stringifier.add("amount", amount);
        stringifier.add("farTenor", farTenor);
        stringifier.add("farRate", farRate);
        stringifier.add("farAmount", farAmount);
        stringifier.add("onBehalfOf", onBehalfOf);
        stringifier.add("clientTradeReference", clientTradeReference);
        stringifier.add("rateType", rateType);

        stringifier.add("tradeType", tradeType);
        // The full Price goes to the Stringifier, so its text comes from the Price and not from
        // the bid/ask pair that format builds.
        stringifier.add("bankPrice", bankPrice);
        stringifier.add("intervention", intervention);
        stringifier.add("spotPI", spotFromPI);
        if (isSpotFromPI()) {
            stringifier.add("spotPIStreamId", spotPIStreamId);
        }
        stringifier.add("fwdPI", fwdFromPI);
        if (isFwdFromPI()) {
            stringifier.add("fwdPIStreamId", fwdPIStreamId);
        }
        return stringifier.toString();
    }
}
