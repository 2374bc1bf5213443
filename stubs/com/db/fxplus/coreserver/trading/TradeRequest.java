// Stand-in for the trading server's trade request: what the client asks to book.
package com.db.fxplus.coreserver.trading;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateType;
import com.db.abfx.cash.common.domain.trade.FboInstruction;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;

/**
 * Made by TradeRequestFactory. Amounts are in the currency given by getLeftRight() ('L' base,
 * 'R' quoted); getBuySell() is the client's side of the base currency ('B' buys, 'S' sells).
 */
public interface TradeRequest {
    boolean isSsp();

    void setSsp(boolean ssp);

    TradeRequest[] getSspLegs();

    void setSspLegs(TradeRequest[] legs);

    boolean isProprietary();

    Price getPrice();

    void setPrice(Price price);

    PriceTO getPriceTO();

    CcyPair getCcyPair();

    Product getProduct();

    MarketSide getMarketSide();

    RateType getRateType();

    void setRateType(RateType rateType);

    String getClientRef();

    String getRequestRef();

    void setRequestRef(String ref);

    String getClientQuoteId();

    void setClientQuoteId(String id);

    ProductTraded getTradedProduct();

    void notifyUserMediating(boolean mediating);

    void setOnBehalfOf(String clientId);

    /**
     * Sets whether the request may be filled in part (the name is the server's).
     */
    void isPartialsPermitted(boolean permitted);

    void setTimestamp(long timestamp);

    void setFboInstructions(FboInstruction[] instructions);

    void setComments(String comments);

    // The request's figures, as the factory received them.

    double getAmount();

    double getSpotRate();

    /**
     * The near (or only) leg's all-in rate; the spot rate for a spot request.
     */
    double getNearRate();

    double getFarRate();

    double getFarAmount();

    /**
     * "SPOT" for a spot request; otherwise a tenor mnemonic or "UD1:" and a date dd-MMM-yyyy.
     */
    String getNearTenor();

    String getFarTenor();

    char getBuySell();

    char getLeftRight();

    String getUserId();

    String getClientId();

    /**
     * The client the user trades for, or null when the user trades for the own client.
     */
    String getOnBehalfOf();
}
