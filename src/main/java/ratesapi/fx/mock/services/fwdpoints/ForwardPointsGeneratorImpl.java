package ratesapi.fx.mock.services.fwdpoints;

import com.db.fxplus.entity.manager.StaticDataRepository;
import com.db.fxplus.pricing.quote.CcyPairData;
import com.db.tradingplus.common.system.Registry;
import com.db.tradingplus.common.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

import ratesapi.fx.mock.WeightedRandom;
import ratesapi.fx.mock.domain.ForwardPoints;
import ratesapi.fx.mock.services.properties.MockProperties;

/**
 * An implementation of the ForwardPointsGenerator interface. Subscribers may
 * register for ForwardPoints updates on a per-currency pair basis.
 * <br>
 * It is useful to modify behaviour and get more updates when testing the system:
 *    Modify the delays constant to preset delay times
 *
 */
public class ForwardPointsGeneratorImpl
        implements ForwardPointsGenerator, Configurable, Startable {

    private static final Random random = new Random();

    // lists and corresponding weights for random selection of delay length
    private static final int[] SUPERFAST_WEIGHTS = { 7, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static final int[] FAST_WEIGHTS = { 3, 4, 10, 20, 20, 15, 6, 2, 1, 0, 0 };
    private static final int[] STANDARD_WEIGHTS = { 1, 2, 5, 10, 20, 20, 10, 5, 3, 1, 1 };
    private static final int[] SLOW_WEIGHTS = { 0, 0, 1, 1, 4, 5, 10, 12, 8, 6, 4 };
    /**
     * Each weights array above keeps one entry per delay here, since the drawn index selects a
     * delay. SUPERFAST draws only 100 ms or 400 ms, at 7 to 1.
     */
    private static final long[] DELAYS = { 100, 400, 1000, 3000, 10000, 15000, 30000, 50000, 100000, 300000, 600000 };

    // weights for tradability and validity
    private static final int[] TRADABLE_WEIGHTS = { 99, 1 };
    /**
     * Index 0 (weight 99 of 100) marks points tradable or valid. Index 1 is drawn about once per
     * hundred updates.
     */
    private static final int[] VALID_WEIGHTS = { 99, 1 };

    /**
     * Filled only by configure, so registering a listener for a pair before configuration, or for
     * an unconfigured pair, throws.
     */
    private Map byPair = new HashMap();

    /**
     * A daemon timer from start to stop, so pending updates never keep the JVM alive. One thread
     * serves every pair, so listener callbacks run on it, and a slow listener delays updates for
     * all pairs.
     */
    private Timer timer;

    public void configure( Configuration configuration )
            throws ConfigurationException {
        Configuration[] pairs = configuration.getChildren( "currencypair" );
        for ( int i = 0; i < pairs.length; i++ ) {
            String pairName = pairs[ i ].getAttribute( "name" );

            PairGenerator gen = new PairGenerator( pairName );
            Configuration[] tenors = pairs[ i ].getChildren( "tenor" );
            for ( int j = 0; j < tenors.length; j++ ) {
                gen.addTenor( tenors[ j ].getAttribute( "name" ),
                              tenors[ j ].getAttributeAsFloat( "midpoints" ),
                              tenors[ j ].getAttributeAsFloat( "spread" ) );
            }

            byPair.put( pairName, gen );
        }
    }

    /**
     * The market speed is read here, after connect has handed the user's properties to
     * MockProperties.
     */
    public synchronized void start() {
        timer = new Timer( true );
        Iterator iter = byPair.values().iterator();
        while ( iter.hasNext() ) {
            PairGenerator gen = ( PairGenerator ) iter.next();
            gen.chooseDelays();
            // Publishes a first set of points at once, so listeners that register later get them
            // replayed without waiting a delay. It also schedules the next set.
            gen.generatePoints();
        }
    }

    /**
     * With timer null, schedule() returns at once, so a running update schedules no next one.
     */
    public synchronized void stop() {
        timer.cancel();
        timer = null;
    }

    /**
     * Registers a listener for forward points updates for a particular
     * currency pair.
     */
    public synchronized void addForwardPointsListener( String pairname,
            ForwardPointsListener listener ) {
        forPair( pairname ).addForwardPointsListener( listener );
    }

    /**
     * Removes a forward points listener from the currency pair.
     */
    public synchronized void removeForwardPointsListener( String pairname,
            ForwardPointsListener listener ) {
        forPair( pairname ).removeForwardPointsListener( listener );
    }

    private PairGenerator forPair( String pairname ) {
        PairGenerator gen = ( PairGenerator ) byPair.get( pairname );
        if ( gen == null ) {
            throw new IllegalArgumentException( "No confuration for " + pairname );
        }
        return gen;
    }

    private static class TenorDetails {
        String tenorName;
        double midPoints;
        double spread;
    }

    class PairGenerator {
        private WeightedRandom randomDelayIndexes;
        private ForwardPointsListener[] listeners = new ForwardPointsListener[ 0 ];
        private final List tenorDetails = new ArrayList();
        private final CcyPairData currencyPair;
        private final WeightedRandom randomTradability;
        private final WeightedRandom randomValidity;
        private ForwardPoints lastNotified = null;

        PairGenerator( final String pairname ) {
            currencyPair = ((StaticDataRepository)Registry.getInstance().
                    lookup("fxapi/StaticData")).
                    getCcyPairData( pairname );

            randomTradability = new WeightedRandom( 1, TRADABLE_WEIGHTS );
            randomValidity = new WeightedRandom( 2, VALID_WEIGHTS );
        }

        void chooseDelays() {
            MockProperties mockProperties = ( MockProperties ) Registry.getInstance().
                lookup("fxapi/mock/MockProperties" );

            if ( mockProperties.isSuperfastMarket() ) {
                randomDelayIndexes = new WeightedRandom(
                    0, SUPERFAST_WEIGHTS );
            } else if ( mockProperties.isFastMarket() ) {
                randomDelayIndexes = new WeightedRandom(
                    0, FAST_WEIGHTS );
            } else if ( mockProperties.isSlowMarket() ) {
                randomDelayIndexes = new WeightedRandom(
                    0, SLOW_WEIGHTS );
            } else {
                randomDelayIndexes = new WeightedRandom(
                    0, STANDARD_WEIGHTS );
            }
        }

        public void addTenor( String tenorName, double midPoints, double spread ) {
            TenorDetails details = new TenorDetails();
            details.tenorName = tenorName;
            details.midPoints = midPoints;
            details.spread = spread;
            tenorDetails.add( details );
        }

        /**
         * Copy-on-write keeps fireNewForwardPoints free to loop over a snapshot outside the lock.
         * Adding a listener twice registers it twice. Removing drops one occurrence and ignores
         * unknown listeners.
         */
        public synchronized void addForwardPointsListener( ForwardPointsListener listener ) {
            List list = new ArrayList( Arrays.asList( listeners ) );
            list.add( listener );
            listeners = ( ForwardPointsListener[] ) list.toArray( new ForwardPointsListener[ list.size() ] );

            // Replays the latest points to the new listener only, while the lock is held.
            if ( lastNotified != null ) {
                listener.newForwardPoints( lastNotified );
            }
        }

        public synchronized void removeForwardPointsListener( ForwardPointsListener listener ) {
            List list = new ArrayList( Arrays.asList( listeners ) );
            list.remove( listener );
            listeners = ( ForwardPointsListener[] ) list.toArray( new ForwardPointsListener[ list.size() ] );
        }

        private void fireNewForwardPoints( ForwardPoints fps ) {
            ForwardPointsListener[] snapshot = null;
            // The snapshot and lastNotified change under one lock. A listener added concurrently
            // is therefore either in the snapshot or gets these points by replay, exactly once.
            synchronized ( this ) {
                snapshot = listeners;
                lastNotified = fps;
            }

            for ( int i = 0; i < snapshot.length; i++ ) {
                snapshot[ i ].newForwardPoints( fps );
            }
        }

        /**
         * Both factors fall in [0.95, 1.05) and are shared by all tenors of one update, so the
         * tenors move together.
         */
        final void generatePoints() {
            // generate mid-points factor
            double midPointFactor = 0.95 + random.nextDouble() / 10;

            // generate spread factor
            double spreadFactor = 0.95 + random.nextDouble() / 10;

            // randomly mark the points as non-tradable or invalid
            boolean tradable = randomTradability.nextInt() == 0;
            boolean valid = randomValidity.nextInt() == 0;
            ForwardPoints fp = new ForwardPoints( currencyPair.getCcyPair(), tradable, valid );

            // Compute bid/ask points for each tenor
            Iterator iter = tenorDetails.iterator();
            while ( iter.hasNext() ) {
                TenorDetails details = ( TenorDetails ) iter.next();
                // With midpoints 20, spread 1.5 and factors 1.02 and 0.98, mid is 20.4 and spread
                // 1.47. That gives bid 18.93 and ask 21.87, so the quoted width is twice the
                // spread.
                double mid = details.midPoints * midPointFactor;
                double spread = details.spread * spreadFactor;
                double bid = mid - spread;
                double ask = mid + spread;

                // With 2 decimals, 18.934 rounds down to 18.93 and 21.866 rounds up to 21.87.
                // Rounding outward only ever widens the quote.
                bid = Utilities.roundDown( bid, currencyPair.getForwardPointsDecimals() );
                ask = Utilities.roundUp( ask, currencyPair.getForwardPointsDecimals() );

                fp.setBidPoints( details.tenorName, bid );
                fp.setAskPoints( details.tenorName, ask );
            }

            // Notify the listeners of this point
            fireNewForwardPoints( fp );

            // Schedule the next point
            schedule();
        }

        /**
         * Each run draws its own delay and schedules the next, so updates repeat without a fixed
         * interval.
         */
        private void schedule() {
            // Locks the outer object because start and stop change timer under that lock.
            synchronized ( ForwardPointsGeneratorImpl.this ) {
                if ( timer == null ) {
                    return;
                }

                TimerTask t = new TimerTask() {
                    public void run() {
                        generatePoints();
                    }
                };

                // Get the delay time for getting the new point
                timer.schedule( t, DELAYS[ randomDelayIndexes.nextInt() ] );
            }
        }
    }
}
