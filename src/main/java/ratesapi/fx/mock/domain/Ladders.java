package ratesapi.fx.mock.domain;

import com.db.tradingplus.common.domain.MarketSide;

/**
 * The bid and the ask ladder of one pair. Amounts are in the pair's left currency and offsets in
 * pips.
 */
public class Ladders {

    private final Ladder bid = new Ladder();
    private final Ladder ask = new Ladder();
    private double bidCapacity;
    private double askCapacity;

    public void addBidRung(double amount, double pipOffset) {
        bid.addRung(amount, pipOffset);
        bidCapacity += amount;
    }

    public void addAskRung(double amount, double pipOffset) {
        ask.addRung(amount, pipOffset);
        askCapacity += amount;
    }

    /**
     * The largest amount the side's ladder can price.
     */
    public double getCapacity(MarketSide side) {
        return side == MarketSide.BID ? bidCapacity : askCapacity;
    }

    /**
     * Amounts above the capacity are priced as the capacity, so callers mark them untradable.
     */
    public double getPipOffset(MarketSide side, double amount) {
        final Ladder ladder = side == MarketSide.BID ? bid : ask;
        return ladder.getPipOffset(Math.min(amount, getCapacity(side)));
    }
}
