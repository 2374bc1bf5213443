/*
 * Tests the registry's LiquidityCalculator on hand-built EURUSD prices from price(), which sets
 * spot liquidity 1,000,000 and forward liquidity 3,000,000 on both sides. It checks when spot,
 * swap and outright amounts may use the spot or forward liquidity, how adjustAmounts caps an
 * outright and fills a spot amount, and that USD amounts are compared after conversion at the mid.
 */
package ratesapi.fx.common.services.templiquiditycalculator;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.domain.liquidity.FwdLiquidity;
import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.tradingplus.common.domain.Ccy;
import com.db.tradingplus.common.domain.CcyPair;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.domain.pk.ClientPK;
import com.db.tradingplus.common.system.Registry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LiquidityCalculatorImplTest {
    private final LiquidityCalculator calculator =
        (LiquidityCalculator) Registry.getInstance().lookup("LiquidityCalculator");

    private static PriceLeg leg(double amount) {
        PriceLeg leg = new PriceLeg();
        leg.setAmount(amount);
        return leg;
    }

    /**
     * An EURUSD price with spot liquidity 1,000,000 and forward liquidity 3,000,000 a side.
     */
    private static Price price(Product product, String amountCcy, double amount) {
        Price price = new Price();
        price.setProduct(product);
        price.setCcyPair(CcyPair.createCcyPair("EURUSD"));
        price.setAmountCcy(Ccy.createCcy(amountCcy));
        price.setSpotLeg(leg(amount));
        price.setSpotLiquidity(new SpotLiquidity(1000000, 1000000));
        price.setFwdLiquidity(new FwdLiquidity(3000000, 3000000));
        return price;
    }

    @Test
    public void spotAmountMayUseAllTheLiquidity() {
        // The spot limit is inclusive: exactly 1,000,000 fits and 1,000,001 does not.
        assertTrue(calculator.canUseSpotLiquidity(price(Product.SPOT, "EUR", 1000000), MarketSide.BID));
        assertFalse(calculator.canUseSpotLiquidity(price(Product.SPOT, "EUR", 1000001), MarketSide.BID));
    }

    @Test
    public void swapUsesOnlyItsNetAmountStrictly() {
        Price swap = price(Product.SWAP, "EUR", 0);
        // Near 5,000,000 and far 4,000,000 net to 1,000,000, which is refused at a 1,000,000
        // limit, so a swap's net must be strictly below it; a far of 4,000,001 nets 999,999 and
        // passes.
        swap.setNearSwapLeg(leg(5000000));
        swap.setFarSwapLeg(leg(4000000));
        assertFalse(calculator.canUseSpotLiquidity(swap, MarketSide.BID));
        swap.getFarSwapLeg().setAmount(4000001);
        assertTrue(calculator.canUseSpotLiquidity(swap, MarketSide.BID));
        // With spot bid liquidity at 0, equal legs of 5,000,000 net to 0 and still pass, and the
        // same swap may use the forward liquidity.
        swap.getSpotLiquidity().setLiquidityAvailable(MarketSide.BID, 0);
        swap.getFarSwapLeg().setAmount(5000000);
        assertTrue("round swap", calculator.canUseSpotLiquidity(swap, MarketSide.BID));
        assertTrue(calculator.canUseFwdLiquidity(swap, MarketSide.BID));
    }

    @Test
    public void outrightIsCappedByTheSmallerLiquidity() {
        Price outright = price(Product.OUTRIGHT, "EUR", 0);
        // 800,000 fits both the 3,000,000 forward and 1,000,000 spot liquidity; cutting spot bid
        // liquidity to 600,000 makes it fail, so an outright is bounded by the smaller one.
        outright.setOutrightLeg(leg(800000));
        assertTrue(calculator.canUseFwdLiquidity(outright, MarketSide.BID));
        outright.getSpotLiquidity().setLiquidityAvailable(MarketSide.BID, 600000);
        assertFalse(calculator.canUseFwdLiquidity(outright, MarketSide.BID));

        // adjustAmounts cuts the outright leg to 600,000, the smaller of the two liquidities.
        calculator.adjustAmounts(outright, MarketSide.BID);
        assertEquals(600000, outright.getOutrightLeg().getAmount(), 0);
    }

    @Test
    public void quotedCurrencyAmountIsConvertedAtTheMid() {
        // A USD spot price with amount 0 and a client set; adjustAmounts on ASK fills in the
        // amount, about 1,000,000 EUR of liquidity times a mid near 1.10, so near 1,100,000 USD.
        Price spot = price(Product.SPOT, "USD", 0);
        spot.setClientPK(ClientPK.valueOf("TESTUSER", "NODE1"));
        calculator.adjustAmounts(spot, MarketSide.ASK);
        // EURUSD mid is near 1.10
        double amount = spot.getSpotLeg().getAmount();
        assertTrue(String.valueOf(amount), amount > 1050000 && amount < 1150000);

        // 1,050,000 USD is within 1,000,000 EUR of liquidity, 1,200,000 USD is not
        spot.getSpotLeg().setAmount(1050000);
        // At a mid near 1.10, 1,050,000 USD is about 954,500 EUR and fits, while 1,200,000 USD is
        // about 1,090,900 EUR and does not.
        assertTrue(calculator.canUseSpotLiquidity(spot, MarketSide.BID));
        spot.getSpotLeg().setAmount(1200000);
        assertFalse(calculator.canUseSpotLiquidity(spot, MarketSide.BID));
        // The same conversion holds for an outright of 1,050,000 USD against forward liquidity and
        // for a swap of 5,000,000 and 3,950,000 USD, whose 1,050,000 net is about 954,500 EUR.
        spot.setProduct(Product.OUTRIGHT);
        spot.setOutrightLeg(leg(1050000));
        assertTrue(calculator.canUseFwdLiquidity(spot, MarketSide.BID));
        spot.setProduct(Product.SWAP);
        spot.setNearSwapLeg(leg(5000000));
        spot.setFarSwapLeg(leg(3950000));
        assertTrue(calculator.canUseSpotLiquidity(spot, MarketSide.BID));
    }
}
