/*
 * Checked exception for console failures such as unknown subscribers or connections, whose message
 * commands print for the user; constructors mirror Exception's.
 */
package ratesapi.fx.test.console;

class ConsoleException extends Exception {
    private static final long serialVersionUID = -673937740794079245L;

    ConsoleException() {
    }

    ConsoleException(String message, Throwable throwable) {
        super(message, throwable);
    }

    ConsoleException(String message) {
        super(message);
    }

    ConsoleException(Throwable throwable) {
        super(throwable);
    }
}
