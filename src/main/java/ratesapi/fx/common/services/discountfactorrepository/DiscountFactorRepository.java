/*
 * Interface for fetching the discount factors of one currency.
 */
package ratesapi.fx.common.services.discountfactorrepository;

/**
 * Discount factors per currency.
 */
public interface DiscountFactorRepository
{
    public DiscountFactors getDiscountFactors(String ccy) throws Exception;
}
