// Stand-in for the trading platform's trade request converter: builds the Trade a request would book, so liquidity can be taken (and given back) before the server answers.
package com.db.abfx.cash.common.converter;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.trade.Trade;
import com.db.fxplus.coreserver.trading.DefaultTradeRequest;
import com.db.fxplus.coreserver.trading.TradeRequest;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.util.Utilities;

import java.util.Date;

/**
 * Builds an unbooked Trade from a trade request's own figures. The request's buy/sell follows
 * the base currency ('B': the client buys it; on a swap this is the far leg and the near leg
 * goes the other way); left/right says whether the amount is in the base ('L') or quoted ('R')
 * currency. Amounts are the bank's: the opposite of the client's.
 */
public class TradeRequestConverter
{
    private TradeRequestConverter()
    {
    }

    public static Trade toTrade(TradeRequest request)
    {
        DefaultTradeRequest figures = (DefaultTradeRequest) request;
        CcyPair ccyPair = request.getCcyPair();
        Product product = request.getProduct();
        boolean amountInBase = figures.getLeftRight() == 'L';
        // +1 when the client buys the base currency on the quoted (far) leg, -1 when he sells it
        int clientSign = figures.getBuySell() == 'B' ? 1 : -1;

        Trade trade = new Trade();
        trade.setCcyPair(ccyPair);
        trade.setTradeCcy(amountInBase ? ccyPair.getBaseCcy() : ccyPair.getQuotedCcy());
        trade.setProduct(product);
        trade.setClientReference(request.getRequestRef());
        trade.setDealerUserId(figures.getUserId());
        trade.setClientId(figures.getClientId());
        trade.setTradeInputTime(new Date());

        Price price = request.getPrice();
        double nearRate = product == Product.SPOT ? figures.getSpotRate() : figures.getNearRate();
        double[] near;
        if (product == Product.SWAP)
        {
            near = bankAmounts(ccyPair, figures.getAmount(), nearRate, amountInBase, -clientSign);
            double[] far = bankAmounts(ccyPair, figures.getFarAmount(), figures.getFarRate(), amountInBase, clientSign);
            trade.setBankFarLeftAmount(far[0]);
            trade.setBankFarRightAmount(far[1]);
            trade.setFarClientRate(figures.getFarRate());
            if (price != null)
            {
                trade.setNearValueDate(price.getNearSwapLeg().getValueDate());
                trade.setFarValueDate(price.getFarSwapLeg().getValueDate());
            }
        }
        else
        {
            near = bankAmounts(ccyPair, figures.getAmount(), nearRate, amountInBase, clientSign);
            if (price != null)
            {
                trade.setNearValueDate(product == Product.SPOT
                        ? price.getSpotLeg().getValueDate()
                        : price.getOutrightLeg().getValueDate());
            }
        }
        trade.setBankNearLeftAmount(near[0]);
        trade.setBankNearRightAmount(near[1]);
        trade.setNearClientRate(nearRate);
        return trade;
    }

    /**
     * The bank's {left, right} amounts of one leg: the other currency's amount is amount x rate
     * (or amount / rate), rounded half up to that currency's decimals.
     */
    private static double[] bankAmounts(CcyPair ccyPair, double amount, double rate, boolean amountInBase,
                                         int clientSign)
    {
        double base;
        double quoted;
        if (amountInBase)
        {
            base = amount;
            quoted = Utilities.roundHalfUp(amount * rate, Price.amountDecimals(ccyPair.getQuotedCcy()));
        }
        else
        {
            quoted = amount;
            base = Utilities.roundHalfUp(amount / rate, Price.amountDecimals(ccyPair.getBaseCcy()));
        }
        return new double[] { -clientSign * base, clientSign * quoted };
    }
}
