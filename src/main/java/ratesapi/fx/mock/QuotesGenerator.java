package ratesapi.fx.mock;

/**
 * Makes the stream of quotes of one mock subscription.
 */
interface QuotesGenerator {

    /** Starts listening for rates; quotes may be sent before it returns. */
    void start();

    /** Stops listening, quietly. */
    void unsubscribe();

    /** Stops listening and tells the client that the subscription ended. */
    void terminate();
}
