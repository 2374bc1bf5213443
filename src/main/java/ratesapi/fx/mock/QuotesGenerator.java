package ratesapi.fx.mock;

/**
 * Makes the stream of quotes of one mock subscription.
 */
interface QuotesGenerator {

    /** Starts listening for rates; the first quotes go with the next update after it returns. */
    void start();

    /** Stops listening, quietly. */
    void unsubscribe();

    /** Stops listening and tells the client that the subscription ended. */
    void terminate();

    /** True once the stream has ended by itself or by terminate. */
    boolean isTerminated();
}
