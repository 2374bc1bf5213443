/*
 * Drives mock mid rates for each configured currency pair on one shared daemon timer. configure()
 * builds a PairGenerator per currencypair element. start() picks each pair's delay table from the
 * market speed and schedules its first tick. Each tick may random-walk the mid within 20% either
 * side of its start, draw tradable and valid flags, and push a BaseRate to the pair's listeners;
 * it then schedules the next tick. stop() cancels the timer, and because schedule() returns while
 * the timer is null, no further ticks are scheduled. Listeners register by pair name and receive
 * the last rate as soon as they register.
 */
package ratesapi.fx.mock.services.baserate;

import com.db.fxplus.entity.manager.StaticDataRepository;
import com.db.fxplus.pricing.quote.CcyPairData;
import com.db.tradingplus.common.system.Registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

import ratesapi.fx.common.CurrencyPairCalculator;
import ratesapi.fx.mock.WeightedRandom;
import ratesapi.fx.mock.domain.BaseRate;
import ratesapi.fx.mock.services.properties.MockProperties;

public class BaseRateGeneratorImpl implements
    BaseRateGenerator, Configurable, Startable {

    /**
     * Delay tables by market speed: entry i of each weight table goes with DELAYS[i], and all of
     * them have DELAYS' eleven entries.
     */
    private static final int[] SUPERFAST_WEIGHTS =
        {7, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] FAST_WEIGHTS =
        {3, 4, 10, 20, 20, 15, 6, 2, 1, 0, 0};
    private static final int[] STANDARD_WEIGHTS =
        {1, 2, 5, 10, 20, 20, 10, 5, 3, 1, 1};
    private static final int[] SLOW_WEIGHTS =
        {0, 0, 1, 1, 4, 5, 10, 12, 8, 6, 4};
    /**
     * Milliseconds until the next tick, passed to Timer.schedule.
     */
    private static final long[] DELAYS =
        {10, 40, 100, 300, 1000, 1500, 3000, 5000, 10000, 30000, 60000};
    /**
     * The value drawn from this table is the number of ticks a mid moves in one step.
     */
    private static final int[] MOVEMENT_WEIGHTS =
        {0, 6, 4, 3, 2, 0, 1};
    private static final int[] DIRECTION_CHANGE_WEIGHTS =
        {1, 0, 4};
    /**
     * In generateRate, a draw of 0 from this table, or from the validity table, marks the rate
     * tradable or valid.
     */
    private static final int[] TRADABLE_WEIGHTS =
        {99, 1};
    private static final int[] VALID_WEIGHTS =
        {99, 1};

    /**
     * Maps pair name to PairGenerator and is filled by configure(); a repeated name replaces the
     * earlier generator. start, stop, add and remove read it under this object's lock.
     */
    private Map byPair = new HashMap();
    /**
     * Null before start() and after stop(); schedule() checks it under this object's lock to
     * decide whether to queue a tick.
     */
    private Timer timer;

    // Configurable

    public void configure(final Configuration configuration)
        throws ConfigurationException {

        final Registry registry = Registry.getInstance();
        final StaticDataRepository staticDataRepository =
            (StaticDataRepository) registry.lookup("fxapi/StaticData");
        final Configuration[] currencyPairConfigurations =
            configuration.getChildren("currencypair");

        // Each element needs name, startMid and frequency attributes. rounding is optional, and
        // "default" keeps the calculator's own spot rounding.
        for (int i = 0; i < currencyPairConfigurations.length; ++i) {
            final String pairName =
                currencyPairConfigurations[i].getAttribute("name");
            final double startMid =
                Double.parseDouble(
                    currencyPairConfigurations[i].getAttribute("startMid"));
            final long frequency =
                currencyPairConfigurations[i].getAttributeAsLong("frequency");
            final CcyPairData ccyPairData =
                staticDataRepository.getCcyPairData(pairName);
            final CurrencyPairCalculator calculator =
                new CurrencyPairCalculator(ccyPairData);
            final String rounding =
                currencyPairConfigurations[i].getAttribute("rounding", "default");
            if (!rounding.equals("default")) {
                calculator.setSpotRounding(
                    Double.parseDouble(rounding));
            }
            // Building the generator already produces its first rate, so a listener that registers
            // before start() still receives one.
            final PairGenerator pairGenerator =
                new PairGenerator(pairName, startMid, frequency, calculator);
            byPair.put(pairName, pairGenerator);
        }
    }

    // Startable

    public synchronized void start() throws Exception {
        // A daemon timer, so pending ticks do not keep the JVM alive.
        timer = new Timer(true);
        for (final Iterator i = byPair.values().iterator(); i.hasNext(); ){
            final PairGenerator pairGenerator = (PairGenerator) i.next();
            // Delays must be chosen before the first schedule(), which draws an index from the
            // chosen table.
            pairGenerator.chooseDelays();
            pairGenerator.schedule();
        }
    }

    public synchronized void stop() throws Exception {
        timer.cancel();
        timer = null;
        for (final Iterator i = byPair.values().iterator(); i.hasNext(); ){
            ((PairGenerator) i.next()).schedule();
        }
    }

    // BaseRateGenerator

    public synchronized void addBaseRatesListener(String pairName,
                                                  BaseRatesListener listener) {
        ((PairGenerator) byPair.get(pairName)).addBaseRatesListener(listener);
    }

    /**
     * An unconfigured pair name finds no generator and throws a NullPointerException; adding a
     * listener behaves the same way.
     */
    public synchronized void removeBaseRatesListener(String pairName,
                                                     BaseRatesListener listener) {
        ((PairGenerator) byPair.get(pairName)).removeBaseRatesListener(listener);
    }

    // Implementation

    class PairGenerator {

        private BaseRatesListener[] listeners = new BaseRatesListener[0];
        private final String pairName;
        private final long frequency;
        private final CurrencyPairCalculator calculator;
        /**
         * The current mid is random-walked between minMid and maxMid, which are 80% and 120% of
         * the start mid.
         */
        private double mid;
        private double minMid;
        private double maxMid;
        private int direction;
        private double tickFactor;
        private final WeightedRandom randomMovements;
        private final WeightedRandom randomDirectionChanges;
        private final WeightedRandom randomTradability;
        private final WeightedRandom randomValidity;


        /**
         * Set by chooseDelays(); it is not final because the market speed is read at start rather
         * than at construction.
         */
        private WeightedRandom randomDelayIndexes;

        /**
         * The last rate fired, replayed to each new listener.
         */
        private BaseRate lastNotified;
        /**
         * Ticks so far; a rate is produced on every frequency-th tick.
         */
        private long counter = 0;

        PairGenerator(String pairName, double mid, long frequency,
                      CurrencyPairCalculator calculator) {

            this.pairName = pairName;
            this.frequency = frequency;
            this.calculator = calculator;

            this.mid = mid;
            minMid = this.mid * 0.8;
            maxMid = this.mid * 1.2;

            // Seeds come from the integer part of the start mid, so a pair repeats its walk from
            // run to run, and pairs whose start mids share an integer part draw the same
            // sequences. Example: a start mid of 1.25 gives base seed 100000.
            final long baseSeed = ((long) mid) * 100000;
            randomMovements = new WeightedRandom(baseSeed, MOVEMENT_WEIGHTS);
            randomDirectionChanges = new WeightedRandom(
                baseSeed + 1, DIRECTION_CHANGE_WEIGHTS);
            randomTradability = new WeightedRandom(
                baseSeed + 3, TRADABLE_WEIGHTS);
            randomValidity = new WeightedRandom(
                baseSeed + 4, VALID_WEIGHTS);

            direction = 1;
            // One tick in price terms: a spot tick size of 4 gives 0.0001.
            tickFactor = 1.0 / Math.pow(10, calculator.getPairData().getSpotTickSize());
            // When built from configure() before start(), this fires the first rate to no
            // listeners, and schedule() returns at once because the timer is still null.
            generateRate();
        }

        /**
         * The market speed is read on start, after connect has handed the user's properties to
         * MockProperties.
         */
        void chooseDelays() {
            final MockProperties properties =
                (MockProperties) Registry.getInstance().lookup(
                    "fxapi/mock/MockProperties");
            if (properties.isSuperfastMarket()) {
                randomDelayIndexes = new WeightedRandom(0, SUPERFAST_WEIGHTS);
            } else if (properties.isFastMarket()) {
                randomDelayIndexes = new WeightedRandom(0, FAST_WEIGHTS);
            } else if (properties.isSlowMarket()) {
                randomDelayIndexes = new WeightedRandom(0, SLOW_WEIGHTS);
            } else {
                randomDelayIndexes = new WeightedRandom(0, STANDARD_WEIGHTS);
            }
        }

        public synchronized void addBaseRatesListener(BaseRatesListener listener) {
            // Listeners are copied into a new array rather than changed in place, so
            // fireNewBaseRate can iterate a snapshot without holding the lock.
            List newListeners = new ArrayList(Arrays.asList(listeners));
            newListeners.add(listener);
            listeners = (BaseRatesListener[]) newListeners.toArray(
                new BaseRatesListener[newListeners.size()]);
            if (lastNotified != null) {
                // The new listener is called back before this method returns.
                listener.newBaseRate(lastNotified);
            }
        }

        public synchronized void removeBaseRatesListener(BaseRatesListener listener) {
            List newListeners = new ArrayList(Arrays.asList(listeners));
            // Removes the first equal entry; a listener that is absent leaves the array unchanged.
            newListeners.remove(listener);
            listeners = (BaseRatesListener[]) newListeners.toArray(
                new BaseRatesListener[newListeners.size()]);
        }

        private void fireNewBaseRate(final BaseRate baseRate) {
            final BaseRatesListener[] listeners;

            // The snapshot and lastNotified change together. A listener added after this point
            // gets the rate by replay, and the listeners in the snapshot are called outside the
            // lock.
            synchronized (this) {
                listeners = this.listeners;
                this.lastNotified = baseRate;
            }

            for (int i = 0; i < listeners.length; ++i) {
                listeners[i].newBaseRate(baseRate);
            }
        }

        final void generateRate() {
            // frequency must be positive because it is the divisor. With frequency 3, rates come
            // on ticks 0, 3 and 6, and the other ticks only reschedule.
            if ((counter % frequency) == 0) {
                final int movement = randomMovements.nextInt();
                // The drawn value minus one is the multiplier: a draw of 0 reverses the direction
                // and a draw of 2 keeps it.
                direction *= randomDirectionChanges.nextInt() - 1;
                // Example: direction 1, movement 3 and tick factor 0.0001 move the mid up by
                // 0.0003.
                mid += direction * movement * tickFactor;

                // Clamping to a bound also turns the walk back inside; a start mid of 1.25 keeps
                // it between 1.0 and 1.5.
                if (mid > maxMid) {
                    mid = maxMid;
                    direction = -1;
                } else if (mid < minMid) {
                    mid = minMid;
                    direction = 1;
                }

                final boolean tradable = randomTradability.nextInt() == 0;
                final boolean valid = randomValidity.nextInt() == 0;

                fireNewBaseRate(new BaseRate(pairName, mid, tradable, valid,
                    calculator.getSpotRounding()));
            }

            ++counter;
            // Each tick queues the next one-shot task, so the chain continues until stop() sets
            // the timer to null.
            schedule();
        }

        private void schedule() {

            // Locks the outer generator so that the null check and the scheduling cannot
            // interleave with stop() cancelling the timer.
            synchronized (BaseRateGeneratorImpl.this) {
                if (timer == null) {
                    return;
                }

                final TimerTask timerTask = new TimerTask() {

                    public void run() {
                        generateRate();
                    }
                };

                timer.schedule(timerTask, DELAYS[randomDelayIndexes.nextInt()]);
            }
        }
    }
}
