// Stand-in for the pricing library's quote type: spot or forward quote sets.
package com.db.fxplus.pricing.quote;

import java.io.Serializable;

public final class QuoteType implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final QuoteType SPOT = new QuoteType("SPOT");
    public static final QuoteType FORWARD = new QuoteType("FORWARD");

    private final String name;

    private QuoteType(String name) {
        this.name = name;
    }

    public boolean isSpot() {
        return this == SPOT;
    }

    public String toString() {
        return name;
    }
}
