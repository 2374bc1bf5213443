// Stand-in for the trading server's trade request: keeps what the factory and the booker give it.
package com.db.fxplus.coreserver.trading;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateType;
import com.db.abfx.cash.common.domain.trade.FboInstruction;
import com.db.fxit.fxplusimpl.coreserver.trading.DefaultProductTraded;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;

public class DefaultTradeRequest implements TradeRequest {
    private final Product product;
    private final String clientRef;
    private final CcyPair ccyPair;
    private final char buySell;
    private final char leftRight;
    private final double amount;
    private final double spotRate;
    private final String nearTenor;
    private final double nearRate;
    private final String farTenor;
    private final double farRate;
    private final double farAmount;
    private final String userId;
    private final String clientId;
    private final ProductTraded tradedProduct;
    private final PriceTO priceTO = new PriceTO();

    private boolean ssp;
    private TradeRequest[] sspLegs;
    private Price price;
    private RateType rateType;
    private String requestRef;
    private String clientQuoteId;
    private boolean userMediating;
    private String onBehalfOf;
    private boolean partialsPermitted;
    private long timestamp;
    private FboInstruction[] fboInstructions;
    private String comments;

    public DefaultTradeRequest(Product product, String clientRef, String ccyPair, char buySell,
        char leftRight, double amount, double spotRate, String nearTenor, double nearRate,
        String farTenor, double farRate, double farAmount, String userId, String clientId) {
        this.product = product;
        this.clientRef = clientRef;
        this.ccyPair = CcyPair.createCcyPair(ccyPair);
        this.buySell = buySell;
        this.leftRight = leftRight;
        this.amount = amount;
        this.spotRate = spotRate;
        this.nearTenor = nearTenor;
        this.nearRate = nearRate;
        this.farTenor = farTenor;
        this.farRate = farRate;
        this.farAmount = farAmount;
        this.userId = userId;
        this.clientId = clientId;
        this.tradedProduct = new DefaultProductTraded(new PR(ccyPair));
    }

    public boolean isSsp() {
        return ssp;
    }

    public void setSsp(boolean ssp) {
        this.ssp = ssp;
    }

    public TradeRequest[] getSspLegs() {
        return sspLegs;
    }

    public void setSspLegs(TradeRequest[] legs) {
        this.sspLegs = legs;
    }

    /**
     * A request the user makes for the own client, not mediated for another one.
     */
    public boolean isProprietary() {
        return !userMediating;
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public PriceTO getPriceTO() {
        return priceTO;
    }

    public CcyPair getCcyPair() {
        return ccyPair;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * The side of the bank's price the client deals on: buying the base takes the ask.
     */
    public MarketSide getMarketSide() {
        return buySell == 'B' ? MarketSide.ASK : MarketSide.BID;
    }

    public RateType getRateType() {
        return rateType;
    }

    public void setRateType(RateType rateType) {
        this.rateType = rateType;
    }

    public String getClientRef() {
        return clientRef;
    }

    public String getRequestRef() {
        return requestRef;
    }

    public void setRequestRef(String ref) {
        this.requestRef = ref;
    }

    public String getClientQuoteId() {
        return clientQuoteId;
    }

    public void setClientQuoteId(String id) {
        this.clientQuoteId = id;
    }

    public ProductTraded getTradedProduct() {
        return tradedProduct;
    }

    public void notifyUserMediating(boolean mediating) {
        this.userMediating = mediating;
    }

    public void setOnBehalfOf(String clientId) {
        this.onBehalfOf = clientId;
    }

    public void isPartialsPermitted(boolean permitted) {
        this.partialsPermitted = permitted;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFboInstructions(FboInstruction[] instructions) {
        this.fboInstructions = instructions;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public double getAmount() {
        return amount;
    }

    public double getSpotRate() {
        return spotRate;
    }

    public double getNearRate() {
        return nearRate;
    }

    public double getFarRate() {
        return farRate;
    }

    public double getFarAmount() {
        return farAmount;
    }

    public String getNearTenor() {
        return nearTenor;
    }

    public String getFarTenor() {
        return farTenor;
    }

    public char getBuySell() {
        return buySell;
    }

    public char getLeftRight() {
        return leftRight;
    }

    public String getUserId() {
        return userId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getOnBehalfOf() {
        return onBehalfOf;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("TradeRequest[");
        buf.append(product).append(' ').append(ccyPair).append(' ').append(buySell)
            .append(leftRight).append(' ').append(amount).append(" spot=").append(spotRate)
            .append(" near=").append(nearTenor).append('@').append(nearRate);
        if (farTenor != null) {
            buf.append(" far=").append(farTenor).append('@').append(farRate).append(' ')
                .append(farAmount);
        }
        buf.append(" user=").append(userId).append(" client=").append(clientId)
            .append(" onBehalfOf=").append(onBehalfOf).append(" requestRef=").append(requestRef)
            .append(" quote=").append(clientQuoteId).append(" rateType=").append(rateType)
            .append(" ssp=").append(ssp).append(" partials=").append(partialsPermitted)
            .append(" timestamp=").append(timestamp).append(" comments=").append(comments)
            .append(" fbo=").append(fboInstructions == null ? 0 : fboInstructions.length)
            .append(']');
        return buf.toString();
    }
}
