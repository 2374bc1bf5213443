/*
 * Static equality checks that throw a RuntimeException naming the field, expected and actual
 * values and the source object on mismatch. The object version calls expected.equals, so expected
 * must not be null.
 */
package ratesapi.fx.test.console;

import com.db.tradingplus.common.util.Utilities;

abstract class Validation {
    
    private Validation() {}

    static void validate(String field, Object expected, Object actual, Object origin) {
        if (!expected.equals(actual)) {
            throw new RuntimeException(
                    field + " Expected:" + expected + " but got " + actual + " from " + origin);
        }
    }

    /**
     * Doubles are compared through Utilities.equals instead of ==.
     */
    static void validate(String field, double expected, double actual, Object origin) {
        if (!Utilities.equals(expected, actual)) {
            throw new RuntimeException(
                    field + " Expected:" + expected + " but got " + actual + " from " + origin);
        }
    }

}
