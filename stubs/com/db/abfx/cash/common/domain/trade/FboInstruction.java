// Stand-in for the trading platform's for-benefit-of instruction: an allocation attached to a trade request, passed through untouched.
package com.db.abfx.cash.common.domain.trade;

/**
 * An allocation instruction of a trade request. Nothing here reads it; requests only carry it.
 */
public class FboInstruction
{
}
