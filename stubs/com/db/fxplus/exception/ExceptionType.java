// Stand-in for the trading platform's exception severity: a named constant.
package com.db.fxplus.exception;

import java.io.Serializable;

/**
 * How much attention a business exception needs.
 */
public final class ExceptionType implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final ExceptionType BUSINESS_NORMAL = new ExceptionType("BUSINESS_NORMAL");
    public static final ExceptionType BUSINESS_REQUIRES_ATTENTION =
        new ExceptionType("BUSINESS_REQUIRES_ATTENTION");

    private final String name;

    private ExceptionType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
