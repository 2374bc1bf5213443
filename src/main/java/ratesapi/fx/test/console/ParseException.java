package ratesapi.fx.test.console;

public class ParseException extends Exception {
    private static final long serialVersionUID = 3294746813850297763L;
    public ParseException(String message) {
        super(message);
    }
    /**
     * Prefixes the position, e.g. line 3, column 7 gives "[3,7]:message".
     */
    public ParseException(String message, int line, int column) {
        super(new StringBuffer().append("[").append(line).append(",").append(column).append("]:").append(message).toString());
    }
}
