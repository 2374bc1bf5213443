/*
 * Holds an ordered list of rungs, each an amount with a pip offset. It prices a trade amount as
 * the amount-weighted average offset of the rungs it fills, first rung first.
 */
package ratesapi.fx.mock.domain;

import com.db.tradingplus.common.util.Stringifier;

public class Ladder {

    private Rung[] rungs = new Rung[0];
    /**
     * Sum of all rung amounts, kept in step by addRung; it is the largest amount that can be
     * priced.
     */
    private double total;

    public double getPipOffset(double amount) {
        // Zero returns early, which avoids dividing by zero at the end.
        if (0 == amount) {
            return 0.0;
        }

        // Amounts above the total throw. A negative amount passes this check, skips the loop and
        // gives zero.
        if (!canCalculateFor(amount)) {
            throw new IllegalArgumentException(
                (new StringBuffer())
                    .append("Invalid amount: ")
                    .append(amount)
                    .toString());
        }

        double pipOffset = 0;
        double remaining = amount;
        int i = 0;

        // Example: rungs of 1,000,000 at 0.5 and 2,000,000 at 1.0, for an amount of 2,000,000,
        // give 500,000 plus 1,000,000, divided by 2,000,000, which is 0.75 pips.
        while (remaining > 0 && i < rungs.length) {
            final double rungAmount = Math.min(rungs[i].amount, remaining);
            pipOffset += rungAmount * rungs[i].pipOffset;
            remaining -= rungAmount;
            ++i;
        }

        return pipOffset / amount;
    }

    public void addRung(double amount, double pipOffset) {
        // Appends by copying into an array one longer, so rung order is insertion order and
        // earlier rungs fill first.
        final Rung[] newRungs = new Rung[rungs.length + 1];
        System.arraycopy(rungs, 0, newRungs, 0, rungs.length);
        newRungs[newRungs.length - 1] = new Rung(amount, pipOffset);
        rungs = newRungs;
        total += amount;
    }

    public boolean canCalculateFor(double amount) {
        return amount <= total;
    }

    public String toString() {
        final Stringifier stringifier = new Stringifier(this);
        for (int i = 0; i < rungs.length; ++i) {
            stringifier.add("amount", rungs[i].amount);
            stringifier.add("pipOffset", rungs[i].pipOffset);
        }
        return stringifier.toString();
    }

    private static class Rung {

        final double amount;
        final double pipOffset;

        Rung(double amount, double pipOffset) {
            this.amount = amount;
            this.pipOffset = pipOffset;
        }
    }
}
