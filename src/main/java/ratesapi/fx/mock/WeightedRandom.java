package ratesapi.fx.mock;

import java.util.Random;

/**
 * Draws indexes into a weights array, each with the chance of its weight in the total. With
 * weights {94, 5, 1}, index 0 comes 94 times in 100. A zero weight is never drawn.
 */
public class WeightedRandom {

    private final Random random;
    private final int[] weights;
    private final int total;

    public WeightedRandom(long seed, int[] weights) {
        this.random = new Random(seed);
        this.weights = weights;
        int sum = 0;
        for (int i = 0; i < weights.length; ++i) {
            sum += weights[i];
        }
        this.total = sum;
    }

    public int nextInt() {
        int draw = random.nextInt(total);
        int i = 0;
        while (draw >= weights[i]) {
            draw -= weights[i];
            ++i;
        }
        return i;
    }
}
