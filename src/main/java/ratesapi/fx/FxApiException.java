package ratesapi.fx;

/**
 * Thrown by the Fx API when a request cannot be served. Besides the message it carries a message
 * key and its parameters, so a client can show its own text for the failure.
 */
public class FxApiException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String[] parameters;

    public FxApiException(String message, String key, String[] parameters)
    {
        super(message);
        this.key = key;
        this.parameters = parameters;
    }

    public FxApiException(String message, String key, String[] parameters, Throwable cause)
    {
        super(message, cause);
        this.key = key;
        this.parameters = parameters;
    }

    /**
     * The key goes before the message, e.g. "[fxapi.quoteUnavailable] Quote isn't available...".
     */
    public String toString()
    {
        return getClass().getName() + ": [" + key + "] " + getMessage();
    }
}
