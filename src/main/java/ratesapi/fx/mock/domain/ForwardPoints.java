package ratesapi.fx.mock.domain;

import com.db.tradingplus.common.domain.MarketSide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bid and ask forward points of one pair, by tenor name, with tradable and valid marks.
 */
public class ForwardPoints {

    private final String ccyPair;
    private final boolean tradable;
    private final boolean valid;
    /** Tenor names in the order they were first set. */
    private final List tenors = new ArrayList();
    private final Map bidPoints = new HashMap();
    private final Map askPoints = new HashMap();

    public ForwardPoints(String ccyPair, boolean tradable, boolean valid) {
        this.ccyPair = ccyPair;
        this.tradable = tradable;
        this.valid = valid;
    }

    public boolean isTradable() {
        return tradable;
    }

    public boolean isValid() {
        return valid;
    }

    public void setBidPoints(String tenor, double points) {
        addTenor(tenor);
        bidPoints.put(tenor, new Double(points));
    }

    public void setAskPoints(String tenor, double points) {
        addTenor(tenor);
        askPoints.put(tenor, new Double(points));
    }

    public String[] getTenors() {
        return (String[]) tenors.toArray(new String[tenors.size()]);
    }

    /**
     * The ask points for ASK, the bid points for BID; 0.0 for a tenor without points.
     */
    public double getPoints(String tenor, MarketSide side) {
        final Double points = (Double) (side == MarketSide.ASK ? askPoints : bidPoints).get(tenor);
        return points == null ? 0.0 : points.doubleValue();
    }

    private void addTenor(String tenor) {
        if (!tenors.contains(tenor)) {
            tenors.add(tenor);
        }
    }
}
