package ratesapi.fx.common;

import com.db.fxplus.pricing.quote.CcyPairData;

/**
 * Currency pair calculator.
 */
public class CurrencyPairCalculator
{
	private final CcyPairData pairData;
	private double spotRounding;

	public CurrencyPairCalculator(CcyPairData pairData)
	{
		this.pairData = pairData;
		// One unit of the last spot decimal, e.g. 4 decimals gives 0.0001.
		this.spotRounding = 1 / Math.pow(10, this.pairData.getSpotPriceDecimals());
	}

	public CcyPairData getPairData()
	{
		return this.pairData;
	}

	public String getLeftCurrency()
	{
		return this.pairData.getCcyPair().substring(0, 3);
	}

	public String getRightCurrency()
	{
		return this.pairData.getCcyPair().substring(3);
	}

	/**
	 * Add the specified number of pips to the given price.
	 * @param price Start with this price
	 * @param pips Number of pips to add
	 * @return New price
	 */
	public double addPips(double price, double pips)
	{
		// Calculate size of pip
		double pipSize = 1 / Math.pow(10, this.pairData.getSpotTickSize());
		
		// Tick size acts as a decimal exponent, so with tick size 4, 3 pips move 1.2345 to 1.2348.
		return price + pips * pipSize;
	}

	public void setSpotRounding(double spotRounding)
	{
		this.spotRounding = spotRounding;
	}

	public double getSpotRounding()
	{
		return spotRounding;
	}

	/**
	 * Round up the ask spot rate.
	 * @param spot Rate to round up.
	 * @return Rounded rate
	 */
	public double roundAskSpot(double spot)
	{
		// The 1e-8 allowance keeps on-grid rates from rounding up by float error; 1.23451 becomes
		// 1.2346.
		return Math.ceil(spot / this.spotRounding - 0.00000001D) * this.spotRounding;
	}

	/**
	 * Round down the bid spot rate.
	 * @param spot Rate to round down.
	 * @return Rounded rate
	 */
	public double roundBidSpot(double spot)
	{
		// 1.23459 becomes 1.2345.
		return Math.floor(spot / this.spotRounding + 0.00000001D) * this.spotRounding;
	}

}
