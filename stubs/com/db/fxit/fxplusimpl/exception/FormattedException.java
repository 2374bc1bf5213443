// Stand-in for the trading platform's formatted exception: a message with a resource key and its parameters.
package com.db.fxit.fxplusimpl.exception;

import com.db.fxplus.exception.ExceptionType;

/**
 * The key and parameters let a client show the message in its own words.
 */
public class FormattedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ExceptionType type;
    private final String key;
    private final Object[] parameters;

    public FormattedException(ExceptionType type, String message, String key, Object[] parameters) {
        super(message);
        this.type = type;
        this.key = key;
        this.parameters = parameters;
    }

    public String getKey() {
        return key;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public String toString() {
        return getClass().getName() + "[" + type + ", " + key + "]: " + getMessage();
    }
}
