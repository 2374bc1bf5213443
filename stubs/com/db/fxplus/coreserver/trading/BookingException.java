// Stand-in for the trading server's booking refusal: why a trade request was not booked.
package com.db.fxplus.coreserver.trading;

import com.db.fxit.fxplusimpl.exception.FormattedException;
import com.db.fxplus.exception.ExceptionType;

public class BookingException extends FormattedException {
    private static final long serialVersionUID = 1L;

    public BookingException(ExceptionType type, String message, String key, Object[] parameters) {
        super(type, message, key, parameters);
    }
}
