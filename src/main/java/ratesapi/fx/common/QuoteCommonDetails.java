/*
 * Declares the read-only view of a quote: pair, side, validity and the spot, near, far and swap
 * figures, with tenors typed as Tenor.
 */
package ratesapi.fx.common;

public interface QuoteCommonDetails {
	public String getCurrencyPair();
	public BuySell getBuySell();
	public boolean isTradable();
	public boolean isValid();
	public String getTradingCurrency();

	public double getSpotRate();
	public String getSpotDate();

	/**
	 * Tenors are typed values here, whereas PriceQuote returns tenor strings.
	 */
	public Tenor getNearTenor();
	public String getNearDate();
	public double getNearRate();
	public double getNearForwardPoints();
	public double getNearAmount();
	
	public Tenor getFarTenor();
	public String getFarDate();
	public double getFarRate();
	public double getFarAmount();
	public double getFarForwardPoints();
	
	public double getSwapPoints();  // aka swap price: far price - near price
}
