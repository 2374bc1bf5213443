package ratesapi.fx.mock;

import com.db.abfx.cash.common.domain.liquidity.SpotLiquidity;
import com.db.tradingplus.common.domain.MarketSide;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;

import ratesapi.fx.FxApiException;
import ratesapi.fx.common.FxApiUtilities;
import ratesapi.fx.common.QuotesCommonDetails;
import ratesapi.fx.common.Tenor;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.domain.ForwardPoints;
import ratesapi.fx.mock.domain.Ladders;
import ratesapi.fx.mock.services.fwdpoints.ForwardPointsGenerator;
import ratesapi.fx.mock.services.fwdpoints.ForwardPointsListener;

/**
 * Spot and outright quotes of one update: the spot rate plus the forward points of the tenor. A
 * configured tenor takes its own points; any other is interpolated by value date between its
 * neighbours, spot counting as zero points.
 */
class OutrightQuotes extends SpotQuotes {

    private static final double DAY_MILLIS = 24 * 60 * 60 * 1000;

    protected final ForwardPoints forwardPoints;

    OutrightQuotes(QuotesCommonDetails details, MockSubscription subscription, BaseRate baseRate,
                   SpotLiquidity liquidity, Ladders ladders, ForwardPoints forwardPoints) {
        super(details, subscription, baseRate, liquidity, ladders);
        this.forwardPoints = forwardPoints;
    }

    protected ForwardPoints getForwardPoints() {
        return forwardPoints;
    }

    /**
     * A new listener is handed the latest points at once, so adding and removing one reads them.
     */
    protected ForwardPoints getCurrentForwardPoints() {
        final ForwardPoints[] latest = { forwardPoints };
        final ForwardPointsListener listener = new ForwardPointsListener() {
            public void newForwardPoints(ForwardPoints points) {
                latest[0] = points;
            }
        };
        final ForwardPointsGenerator generator = (ForwardPointsGenerator)
            Registry.getInstance().lookup("fxapi/mock/ForwardPointsGenerator");
        generator.addForwardPointsListener(getCurrencyPair(), listener);
        generator.removeForwardPointsListener(getCurrencyPair(), listener);
        return latest[0];
    }

    protected Tenor validateNearTenor(String tenorName) throws FxApiException {
        return validateTenor(tenorName);
    }

    /**
     * Interpolated points are rounded outward like the configured ones: ask up, bid down. Past the
     * last tenor (or before spot) they follow the line from spot through the nearest tenor.
     */
    protected double calculatePoints(ForwardPoints points, MarketSide side, Tenor tenor) {
        if (tenor.isSpot()) {
            return 0.0;
        }
        final String[] tenors = points.getTenors();
        for (int i = 0; i < tenors.length; ++i) {
            if (tenors[i].equals(tenor.toString())) {
                return points.getPoints(tenors[i], side);
            }
        }

        final long spot = getTime(Tenor.SPOT);
        final double days = (getTime(tenor) - spot) / DAY_MILLIS;
        // The nearest known days and points below and above the wanted days; spot is 0 and 0.
        double lowDays = 0.0;
        double lowPoints = 0.0;
        boolean low = days >= 0.0;
        double highDays = 0.0;
        double highPoints = 0.0;
        boolean high = days < 0.0;
        for (int i = 0; i < tenors.length; ++i) {
            final double d = (getTime(Tenor.valueOf(tenors[i])) - spot) / DAY_MILLIS;
            final double p = points.getPoints(tenors[i], side);
            if (d <= days && (!low || d > lowDays)) {
                lowDays = d;
                lowPoints = p;
                low = true;
            } else if (d > days && (!high || d < highDays)) {
                highDays = d;
                highPoints = p;
                high = true;
            }
        }

        double result;
        if (low && high && highDays > lowDays) {
            result = lowPoints + (highPoints - lowPoints) * (days - lowDays) / (highDays - lowDays);
        } else if (low) {
            result = lowDays == 0.0 ? 0.0 : lowPoints * days / lowDays;
        } else {
            result = highDays == 0.0 ? 0.0 : highPoints * days / highDays;
        }
        final int decimals = getForwardPointsDecimals();
        return side == MarketSide.ASK ? Utilities.roundUp(result, decimals) : Utilities.roundDown(result, decimals);
    }

    private long getTime(Tenor tenor) {
        return FxApiUtilities.getTenorDate(getCurrencyPair(), tenor).getDate().getTime();
    }
}
