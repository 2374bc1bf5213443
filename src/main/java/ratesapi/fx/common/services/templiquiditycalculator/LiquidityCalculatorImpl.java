/*
 * Checks a price's leg amounts against the liquidity available on one market side, and can
 * overwrite leg amounts with that liquidity. Liquidity is converted before each comparison: when
 * the price's amount is not in base currency, it is multiplied by the mid spot of a freshly built
 * and priced core spot price for the same pair and client. Spot checks apply to every product.
 * Forward checks only constrain outrights.
 */
package ratesapi.fx.common.services.templiquiditycalculator;

import com.db.abfx.cash.common.domain.Price;
import com.db.abfx.cash.common.domain.PriceLeg;
import com.db.abfx.cash.common.domain.Product;
import com.db.abfx.cash.common.service.pricefactory.PriceFactory;
import com.db.abfx.cash.common.service.spotpricer.SpotPricer;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.system.Registry;

public class LiquidityCalculatorImpl implements LiquidityCalculator {

	/**
	 * Every non-swap product is checked against its spot leg amount. Liquidity is in base
	 * currency, so it is converted when the amount is not.
	 */
	public boolean canUseSpotLiquidity(Price price, MarketSide side) {
		if (price.getProduct() == Product.SWAP) {
			// Round and zero-NPV swaps pass without looking at liquidity.
			if (price.isRoundSwap() || price.isZeroNpvSwap()) {
				return true;
			}
			else {
				// A non-round swap needs liquidity only for the net difference of its legs. For
				// example, near 10m and far 7m need more than 3m available. The test is strict,
				// unlike the <= used for single legs.
				return Math.abs(price.getNearSwapLeg().getAmount() - price.getFarSwapLeg().getAmount())
						< convertAmountToQuotedCurrency(price, price.getSpotLiquidity().getLiquidityAvailable(side));
			}
		}
		else {
			return price.getSpotLeg().getAmount() <= convertAmountToQuotedCurrency(price, price.getSpotLiquidity()
					.getLiquidityAvailable(side));
		}
	}

	public boolean canUseFwdLiquidity(Price price, MarketSide side) {
		// Spot has no forward part and swaps are not limited here, so both pass. Any other product
		// throws.
		if (price.getProduct() == Product.SPOT) {
			return true;
		}
		else if (price.getProduct() == Product.OUTRIGHT) {
			final double spotLiquidity = price.getSpotLiquidity().getLiquidityAvailable(side);
			final double fwdLiquidity = price.getFwdLiquidity().getLiquidityAvailable(side,
					price.getOutrightLeg().getValueDate());
			final double outrightAmount = price.getOutrightLeg().getAmount();
			// An outright is capped by the smaller of spot liquidity and forward liquidity at its
			// value date. For example, with spot 5m, forward 3m and an outright of 4m, the check
			// fails.
			return outrightAmount <= convertAmountToQuotedCurrency(price, Math.min(spotLiquidity, fwdLiquidity));
		}
		else if (price.getProduct() == Product.SWAP) {
			return true;
		}
		else {
			throw new IllegalArgumentException("Wrong product=" + price.getProduct());
		}
	}

	public void adjustAmounts(Price price, MarketSide side) {
		if (price.getProduct() == Product.SPOT) {
			// The spot leg amount becomes the converted liquidity itself, whatever amount it held
			// before.
			final double spotAmount = convertAmountToQuotedCurrency(price, price.getSpotLiquidity()
					.getLiquidityAvailable(side));
			price.getSpotLeg().setAmount(spotAmount);
		}
		else if (price.getProduct() == Product.OUTRIGHT) {
			// Uses the same smaller-of-two liquidity as canUseFwdLiquidity.
			final double outrightAmount = convertAmountToQuotedCurrency(
					price,
					Math.min(price.getSpotLiquidity().getLiquidityAvailable(side), price.getFwdLiquidity()
							.getLiquidityAvailable(side, price.getOutrightLeg().getValueDate())));
			price.getOutrightLeg().setAmount(outrightAmount);
		}
		else if (price.getProduct() == Product.SWAP) {
			// Nothing to do!
		}
		else {
			throw new IllegalArgumentException("Wrong product=" + price.getProduct());
		}
	}

	private double convertAmountToQuotedCurrency(Price price, double amount) {
		// Liquidity is already in base currency, so no conversion is needed.
		if (price.isAmountInBaseCcy()) {
			return amount;
		}
		else {
			// Each call builds, validates and prices a new spot price, so PriceFactory and
			// SpotPricer must be registered. For example, 2m of base liquidity at a mid of 1.10
			// gives 2.2m.
			PriceFactory priceFactory = (PriceFactory) Registry.getInstance().lookup("PriceFactory");
			final Price spotPrice = priceFactory.createCoreSpotPrice(price.getCcyPair(), price.getClientPK());
			priceFactory.validatePrice(spotPrice);
			SpotPricer spotPricer = (SpotPricer) Registry.getInstance().lookup("SpotPricer");
			spotPricer.price(spotPrice);
			return amount * spotPrice.getSpotLeg().getMidSpot();
		}
	}

	private boolean isSpot(Price price, PriceLeg leg) {
		return leg.getValueDate().equals(price.getSpotLeg().getValueDate());
	}

}
