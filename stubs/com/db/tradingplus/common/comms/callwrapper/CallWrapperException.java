// Stand-in for the trading platform's remote call failure: an unchecked exception.
package com.db.tradingplus.common.comms.callwrapper;

public class CallWrapperException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CallWrapperException(String message)
    {
        super(message);
    }
}
