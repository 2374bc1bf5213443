package ratesapi.fx.mock.domain;

import com.db.tradingplus.common.domain.MarketSide;

/**
 * One mid rate of a pair with its tradable and valid marks and the step that spot rates are
 * rounded to.
 */
public class BaseRate {

    private final String pairName;
    private final double mid;
    private final boolean tradable;
    private final boolean valid;
    private final double spotRounding;

    public BaseRate(String pairName, double mid, boolean tradable, boolean valid,
                    double spotRounding) {
        this.pairName = pairName;
        this.mid = mid;
        this.tradable = tradable;
        this.valid = valid;
        this.spotRounding = spotRounding;
    }

    public double getMid() {
        return mid;
    }

    public boolean isTradable() {
        return tradable;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The mid moved away from the client by the offset and rounded outward: the ask up, the bid
     * down. With rounding 0.0001, mid 1.10004 and offset 0.00005 give ask 1.1001 and bid 1.0999.
     */
    public double getRate(MarketSide side, double offset) {
        // The 1e-8 allowance keeps on-grid rates where they are.
        if (side == MarketSide.ASK) {
            return Math.ceil((mid + offset) / spotRounding - 0.00000001D) * spotRounding;
        }
        return Math.floor((mid - offset) / spotRounding + 0.00000001D) * spotRounding;
    }
}
