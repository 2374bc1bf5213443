// Stand-in for the trading platform's price factory: prices with legs, static data decimals and current liquidity.
package com.db.abfx.cash.common.service.pricefactory;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.RateComponents;
import com.db.abfx.cash.common.service.fwdcomponentsrepository.FwdComponentsRepository;
import com.db.abfx.cash.common.service.liquidity.DefaultFwdLiquidityUsage;
import com.db.abfx.cash.common.service.liquidity.SpotLiquidityCalculator;
import com.db.abfx.cash.common.service.quote.RateComponentsRepository;
import com.db.abfx.cash.common.service.tenorcalculator.TenorCalculator;
import com.db.fxplus.entity.manager.StaticDataRepository;
import com.db.fxplus.pricing.quote.CcyPairData;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.FinDate;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.system.Registry;

/**
 * Every price has a spot leg on the spot date (tenor SPOT). An outright adds an outright leg and
 * a swap a near and a far leg, all without tenor or value date: the caller sets them. The spot
 * leg carries the amount, or the far amount for a swap. Decimals and tick sizes come from
 * fxapi/StaticData, the rate components from RateComponentsRepository, spot liquidity from
 * SpotLiquidityCalculator and, for outrights and swaps, forward liquidity from
 * DefaultFwdLiquidityUsage and the pair's quote set from FwdComponentsRepository.
 */
public class DefaultPriceFactory implements PriceFactory
{
    public Price createLadderedSpotPrice(CcyPair ccyPair, ClientPK clientPK, Ccy amountCcy, double amount)
    {
        return createPrice(Product.SPOT, ccyPair, clientPK, amountCcy, amount);
    }

    public Price createLadderedOutrightPrice(CcyPair ccyPair, ClientPK clientPK, Ccy amountCcy, double amount)
    {
        Price price = createPrice(Product.OUTRIGHT, ccyPair, clientPK, amountCcy, amount);
        price.setOutrightLeg(createLeg(amount));
        return price;
    }

    public Price createLadderedSwapPrice(CcyPair ccyPair, ClientPK clientPK, Ccy amountCcy, double nearAmount,
                                         double farAmount)
    {
        Price price = createPrice(Product.SWAP, ccyPair, clientPK, amountCcy, farAmount);
        price.setNearSwapLeg(createLeg(nearAmount));
        price.setFarSwapLeg(createLeg(farAmount));
        return price;
    }

    /**
     * A spot price in the base currency for no amount, as used to convert amounts at the mid.
     */
    public Price createCoreSpotPrice(CcyPair ccyPair, ClientPK clientPK)
    {
        return createPrice(Product.SPOT, ccyPair, clientPK, ccyPair.getBaseCcy(), 0.0);
    }

    /**
     * Gives each leg with a tenor but no value date its date. Then marks a valid price invalid,
     * with the reason, when the pair has no static data or no valid rate, an outright or swap
     * has no forward points yet (quote set), a tenor cannot be
     * resolved, an amount is negative (zero is allowed: standard prices carry no amount) or a
     * swap's near date is not before its far date.
     */
    public void validatePrice(Price price)
    {
        if (!price.isValid())
        {
            return;
        }
        CcyPair pair = price.getCcyPair();
        if (getCcyPairData(pair) == null)
        {
            price.setInvalid("No static data for " + pair);
            return;
        }
        RateComponentsRepository repository =
                (RateComponentsRepository) Registry.getInstance().lookup("RateComponentsRepository");
        RateComponents components = repository.getCurrentRateComponents(pair);
        if (!components.isValid() || components.getBaseSpotRate(pair) == null || !components.getBaseSpotRate(pair).isValid())
        {
            price.setInvalid("No valid rate for " + pair);
            return;
        }
        if (price.getProduct() != Product.SPOT && !((FwdComponentsRepository) Registry.getInstance()
                .lookup("FwdComponentsRepository")).hasQuoteSet(pair))
        {
            price.setInvalid("No forward points for " + pair);
            return;
        }
        TenorCalculator calculator = (TenorCalculator) Registry.getInstance().lookup("TenorCalculator");
        PriceLeg[] legs = {price.getSpotLeg(), price.getOutrightLeg(), price.getNearSwapLeg(), price.getFarSwapLeg()};
        for (int i = 0; i < legs.length; i++)
        {
            if (legs[i] == null)
            {
                continue;
            }
            if (legs[i].getValueDate() == null && legs[i].isTenorSpecified())
            {
                if (!calculator.canResolve(pair, legs[i].getTenor()))
                {
                    price.setInvalid("Unknown tenor " + legs[i].getTenor() + " for " + pair);
                    return;
                }
                legs[i].setValueDate(calculator.resolveTenor(pair, legs[i].getTenor()));
            }
            if (Double.isNaN(legs[i].getAmount()) || legs[i].getAmount() < 0)
            {
                price.setInvalid("Invalid amount " + legs[i].getAmount());
                return;
            }
        }
        if (price.getProduct() == Product.SWAP)
        {
            FinDate near = price.getNearSwapLeg().getValueDate();
            FinDate far = price.getFarSwapLeg().getValueDate();
            if (near != null && far != null && !near.before(far))
            {
                price.setInvalid("Near date " + near + " must be before the far date " + far);
            }
        }
    }

    private Price createPrice(Product product, CcyPair pair, ClientPK clientPK, Ccy amountCcy, double spotAmount)
    {
        Registry registry = Registry.getInstance();
        Price price = new Price();
        price.setProduct(product);
        price.setCcyPair(pair);
        price.setClientPK(clientPK);
        price.setAmountCcy(amountCcy);

        CcyPairData data = getCcyPairData(pair);
        if (data != null)
        {
            price.setSpotDecimals(data.getSpotPriceDecimals());
            price.setTraderSpotDecimals(data.getSpotPriceDecimals());
            price.setSpotTicksize(data.getSpotTickSize());
            price.setFwdPointsDecimals(data.getForwardPointsDecimals());
            price.setFwdTickSize(data.getForwardPointsTickSize());
            price.setOutrightPriceDecimals(data.getOutrightPriceDecimals());
        }

        PriceLeg spotLeg = createLeg(spotAmount);
        spotLeg.setTenor("SPOT");
        spotLeg.setValueDate(((TenorCalculator) registry.lookup("TenorCalculator")).resolveTenor(pair, "SPOT"));
        price.setSpotLeg(spotLeg);

        price.setRateComponents(((RateComponentsRepository) registry.lookup("RateComponentsRepository"))
                .getCurrentRateComponents(pair));
        price.setSpotLiquidity(((SpotLiquidityCalculator) registry.lookup("SpotLiquidityCalculator"))
                .getLiquidity(clientPK, pair));
        if (product != Product.SPOT)
        {
            price.setFwdLiquidity(((DefaultFwdLiquidityUsage) registry.lookup("FwdLiquidityUsage")).getLiquidity(pair));
            price.setQuoteSet(((FwdComponentsRepository) registry.lookup("FwdComponentsRepository")).getQuoteSet(pair));
        }
        return price;
    }

    private static PriceLeg createLeg(double amount)
    {
        PriceLeg leg = new PriceLeg();
        leg.setAmount(amount);
        return leg;
    }

    private static CcyPairData getCcyPairData(CcyPair pair)
    {
        StaticDataRepository staticData = (StaticDataRepository) Registry.getInstance().lookup("fxapi/StaticData");
        return staticData.getCcyPairData(pair.getCode());
    }
}
