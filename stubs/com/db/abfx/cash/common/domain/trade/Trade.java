// Stand-in for the trading platform's trade: a booked (or requested) deal with its rates, value dates and the bank's amounts; the client's amounts are their opposite.
package com.db.abfx.cash.common.domain.trade;

import com.db.abfx.cash.common.domain.Product;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;

import java.util.Date;

/**
 * A trade. Amounts are kept from the bank's side (left = base currency, right = quoted
 * currency; positive = the bank receives); the client's amounts are the same figures with the
 * opposite sign.
 */
public class Trade
{
    private String tradeId;
    private TradeState state;
    private CcyPair ccyPair;
    private Ccy tradeCcy;
    private Product product;
    private String clientReference;
    private Date tradeInputTime;
    private String dealerUserId;
    private String clientName;
    private String clientId;
    private String counterpartyName;
    private double nearClientRate;
    private FinDate nearValueDate;
    private double farClientRate;
    private FinDate farValueDate;
    private double bankNearLeftAmount;
    private double bankNearRightAmount;
    private double bankFarLeftAmount;
    private double bankFarRightAmount;
    private double forwardPoints;
    private double swapPoints;

    public Trade()
    {
    }

    /**
     * Copies every field of the other trade.
     */
    public Trade(Trade other)
    {
        tradeId = other.tradeId;
        state = other.state;
        ccyPair = other.ccyPair;
        tradeCcy = other.tradeCcy;
        product = other.product;
        clientReference = other.clientReference;
        tradeInputTime = other.tradeInputTime;
        dealerUserId = other.dealerUserId;
        clientName = other.clientName;
        clientId = other.clientId;
        counterpartyName = other.counterpartyName;
        nearClientRate = other.nearClientRate;
        nearValueDate = other.nearValueDate;
        farClientRate = other.farClientRate;
        farValueDate = other.farValueDate;
        bankNearLeftAmount = other.bankNearLeftAmount;
        bankNearRightAmount = other.bankNearRightAmount;
        bankFarLeftAmount = other.bankFarLeftAmount;
        bankFarRightAmount = other.bankFarRightAmount;
        forwardPoints = other.forwardPoints;
        swapPoints = other.swapPoints;
    }

    public String getTradeId()
    {
        return tradeId;
    }

    public void setTradeId(String id)
    {
        this.tradeId = id;
    }

    public void setState(TradeState state)
    {
        this.state = state;
    }

    public CcyPair getCcyPair()
    {
        return ccyPair;
    }

    public void setCcyPair(CcyPair ccyPair)
    {
        this.ccyPair = ccyPair;
    }

    public void setTradeCcy(Ccy ccy)
    {
        this.tradeCcy = ccy;
    }

    public Product getProduct()
    {
        return product;
    }

    public void setProduct(Product product)
    {
        this.product = product;
    }

    public String getClientReference()
    {
        return clientReference;
    }

    public void setClientReference(String reference)
    {
        this.clientReference = reference;
    }

    public Date getTradeInputTime()
    {
        return tradeInputTime;
    }

    public void setTradeInputTime(Date time)
    {
        this.tradeInputTime = time;
    }

    public String getDealerUserId()
    {
        return dealerUserId;
    }

    public void setDealerUserId(String userId)
    {
        this.dealerUserId = userId;
    }

    public String getClientName()
    {
        return clientName;
    }

    public void setClientName(String name)
    {
        this.clientName = name;
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }

    public String getCounterpartyName()
    {
        return counterpartyName;
    }

    public void setCounterpartyName(String name)
    {
        this.counterpartyName = name;
    }

    public double getNearClientRate()
    {
        return nearClientRate;
    }

    public void setNearClientRate(double rate)
    {
        this.nearClientRate = rate;
    }

    public FinDate getNearValueDate()
    {
        return nearValueDate;
    }

    public void setNearValueDate(FinDate date)
    {
        this.nearValueDate = date;
    }

    public double getFarClientRate()
    {
        return farClientRate;
    }

    public void setFarClientRate(double rate)
    {
        this.farClientRate = rate;
    }

    public FinDate getFarValueDate()
    {
        return farValueDate;
    }

    public void setFarValueDate(FinDate date)
    {
        this.farValueDate = date;
    }

    public void setBankNearLeftAmount(double amount)
    {
        this.bankNearLeftAmount = amount;
    }

    public void setBankNearRightAmount(double amount)
    {
        this.bankNearRightAmount = amount;
    }

    public void setBankFarLeftAmount(double amount)
    {
        this.bankFarLeftAmount = amount;
    }

    public void setBankFarRightAmount(double amount)
    {
        this.bankFarRightAmount = amount;
    }

    public double getClientNearLeftAmount()
    {
        return -bankNearLeftAmount;
    }

    public double getClientNearRightAmount()
    {
        return -bankNearRightAmount;
    }

    public double getClientFarLeftAmount()
    {
        return -bankFarLeftAmount;
    }

    public double getClientFarRightAmount()
    {
        return -bankFarRightAmount;
    }

    public double getForwardPoints()
    {
        return forwardPoints;
    }

    public void setForwardPoints(double points)
    {
        this.forwardPoints = points;
    }

    public double getSwapPoints()
    {
        return swapPoints;
    }

    public void setSwapPoints(double points)
    {
        this.swapPoints = points;
    }

    /**
     * No trade here is done with the client's parent.
     */
    public boolean isTradeWithParent()
    {
        return false;
    }

    /**
     * No order generates trades here: the dealer does.
     */
    public boolean isOrderGenerated()
    {
        return false;
    }

    public String toString()
    {
        return "Trade[" + tradeId + ", " + state + ", " + product + " " + ccyPair + ", near "
                + bankNearLeftAmount + "/" + bankNearRightAmount + " @" + nearClientRate + " " + nearValueDate
                + ", far " + bankFarLeftAmount + "/" + bankFarRightAmount + " @" + farClientRate + " " + farValueDate + "]";
    }
}
