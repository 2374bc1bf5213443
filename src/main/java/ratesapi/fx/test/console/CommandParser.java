/*
 * Turns console script text into Command objects by recursive descent. The nested Input class
 * buffers characters from the Reader and tracks line and position; nextToken groups those
 * characters into identifier, number, punctuation and quoted-string tokens, and the parse methods
 * consume the tokens keyword by keyword. A single pushed-back token lets an optional clause look
 * one token ahead and leave it unread when it does not match. Blocks, after, repeat and onquotes
 * call parse again for their bodies, and the inOnQuotes flag changes how quote and trade commands
 * inside an onquotes body are read. canParse tells whether any input remains, because parse reads
 * a token straight away and throws IOException at end of input.
 */
package ratesapi.fx.test.console;

import com.db.abfx.cash.common.domain.Product;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses input into commands.
 */
class CommandParser {

    /**
     * Static, so every parser instance shares these counts and default subscriber ids stay
     * distinct across scripts in the same JVM. Maps each default id base to how many times
     * makeUnique has handed it out.
     */
    private static Map countByName = new HashMap();

    private final Input in;

    /**
     * False outside any onquotes body; parseOnQuotes is the only place that sets it.
     */
    private boolean inOnQuotes = false;

    /**
     * One-token lookahead slot. The parse methods read at most one token and push back at most one
     * before the next read, so one slot is enough.
     */
    private Token bufferedToken;

    CommandParser(Reader in) throws IOException {
        this.in = new Input(in);
    }

    /**
     * Whitespace is skipped first, so trailing blank lines do not count as input. A trailing "#"
     * comment does count, and parses as a NullCommand.
     */
    public boolean canParse() throws IOException {
        skipWhitespace();
        return in.hasNext();
    }

    /**
     * Keywords match case-insensitively, so "SPOT" and "spot" are the same. Most forms check a
     * closing ";" with nextToken(";"). help does not consume one, so "help;" gives a HelpCommand
     * and then a NullCommand for the ";".
     */
    Command parse() throws IOException, ParseException {
        Token token = nextToken();
        // A "#" token starts a comment, and the rest of its line is discarded.
        if (token.equalsIgnoreCase("#")) {
            skipToEol();
            return new NullCommand();
        }
        else if (token.equalsIgnoreCase("{")) {
            return parseBlock();
        }
        else if (token.equalsIgnoreCase(";")) {
            return new NullCommand();
        }
        else if (token.equalsIgnoreCase("after")) {
            return parseAfter();
        }
        else if (token.equalsIgnoreCase("connect")) {
            return parseConnect();
        }
        else if (token.equalsIgnoreCase("custom")) {
            return parseCustomSubscription();
        }
        else if (token.equalsIgnoreCase("customswap")) {
            return parseCustomSwapSubscription();
        }
        else if (token.equalsIgnoreCase("drop")) {
            return parseDrop();
        }
        else if (token.equalsIgnoreCase("disconnect")) {
            nextToken(";");
            return new DisconnectCommand();
        }
        else if (token.equalsIgnoreCase("envs")) {
            nextToken(";");
            return new EnvsCommand();
        }
        else if (token.equalsIgnoreCase("exit") || token.equalsIgnoreCase("quit")) {
            nextToken(";");
            return FxApiConsole.EXIT_COMMAND;
        }
        else if (token.equalsIgnoreCase("help")) {
            return new HelpCommand();
        }
        else if (token.equalsIgnoreCase("info")) {
            nextToken(";");
            return new InfoCommand();
        }
        else if (token.equalsIgnoreCase("outright")) {
            return parseSimpleSubscription(Product.OUTRIGHT);
        }
        else if (token.equalsIgnoreCase("onquotes")) {
            return parseOnQuotes();
        }
        else if (token.equalsIgnoreCase("quote")) {
            return parseGetQuote();
        }
        else if (token.equalsIgnoreCase("reconnect")) {
            nextToken(";");
            return new ReconnectCommand();
        }
        else if (token.equalsIgnoreCase("repeat")) {
            return parseRepeat();
        }
        else if (token.equalsIgnoreCase("script")) {
            return parseScript();
        }
        else if (token.equalsIgnoreCase("spot")) {
            return parseSimpleSubscription(Product.SPOT);
        }
        else if (token.equalsIgnoreCase("swap")) {
            return parseSimpleSubscription(Product.SWAP);
        }
        else if (token.equalsIgnoreCase("swapquote")) {
            return parseGetSwapQuote();
        }
        else if (token.equalsIgnoreCase("swaptrade")) {
            return parseSwapTrade();
        }
        else if (token.equalsIgnoreCase("trade")) {
            return parseTrade();
        }
        // The error reports the line and column where the unknown token started.
        throw new ParseException("Command unknown: " + token, token.getLineNumber(), token.getPosition());
    }

    private Command parseAfter() throws IOException, ParseException {
        long delay = parseTime();
        Command command = parse();
        // For example, "after 5 S spot EURUSD;" reads 5000 as the delay and then parses the spot
        // command as the body.
        return new TimerCommand(1, delay, 1, command);
    }

    private Command parseBlock() throws IOException, ParseException {
        Collection commands = new ArrayList();
        while (true) {
            Token token = nextToken();
            // An empty block "{ }" gives a CommandSequence with no commands. Reaching end of input
            // before "}" makes nextToken throw IOException.
            if (token.equalsIgnoreCase("}")) {
                Command[] c = (Command[])commands.toArray(new Command[commands.size()]);
                return new CommandSequence(c);
            }
            // The token is pushed back so that parse sees the command keyword again. Nested "{"
            // blocks recurse through parse.
            pushBack(token);
            commands.add(parse());
        }
    }

    private Command parseConnect() throws IOException, ParseException {
        String environmentName = nextToken().getText();
        nextToken(";"); //required
        return new ConnectCommand(environmentName);
    }

    private Command parseDrop() throws IOException, ParseException {
        Token token = nextToken();
        if (token.equalsIgnoreCase("conn")) {
            nextToken(";"); //required
            return new DropCurrentConnectionCommand();
        }
        else if (token.equalsIgnoreCase("sub")) {
            String subscriberName = nextToken().getText();
            nextToken(";"); //required
            return new DropSubscriberCommand(subscriberName);
        }
        else {
            throw new ParseException("Unknown drop target: " + token, token.getLineNumber(), token.getPosition());
        }
    }

    private Command parseGetQuote() throws IOException, ParseException {
        // Outside onquotes the subscriber name comes first, as in "quote s1 BUY SPOT EUR 1 M;".
        // Inside an onquotes body no name is read and null is passed.
        String subscriberName = inOnQuotes ? null : nextToken().getText();
		Quoter quoter = parseSpotOrOutrightQuoter();
		nextToken(";"); //required
        return new GetQuoteCommand(subscriberName, quoter);
    }
	
	private Command parseOnQuotes() throws IOException, ParseException {
		String regex = nextToken().getText();
		int count = parseOptionalTimes();
		// The frequency is a required integer that comes after the optional times clause. The body
		// command follows it.
		int frequency = nextToken().toInt();
		// While this is set, quote and trade commands in the body take no subscriber name. The
		// finally restores the enclosing body's value even when parsing the body fails.
		boolean outerOnQuotes = inOnQuotes;
		inOnQuotes = true;
		try {
			Command command = parse();
			return new OnQuotesCommand(regex, count, frequency, command);
		}
		finally {
			inOnQuotes = outerOnQuotes;
		}
	}

    private Command parseRepeat() throws IOException, ParseException {
        int count = parseOptionalTimes();
        long delay = parseTime();
        // The time is read before the body, so "repeat times: 3 10 S quote ..." gives a count of 3
        // and a period of 10000.
        return new TimerCommand(count, 0, delay, parse());
    }

    private int parseOptionalTimes() throws IOException, ParseException {
        int count;
        Token token = nextToken();
        if (token.equalsIgnoreCase("times")) {
            nextToken(":"); //required
            count = nextToken().toInt();
        }
        else {
            // Without a times clause the count is Integer.MAX_VALUE, and the token that was read
            // is left for the time parser.
            count = Integer.MAX_VALUE;
            pushBack(token);
        }
        return count;
    }

    private Command parseScript() throws IOException, ParseException {
        String scriptName = nextToken().getText();
        nextToken(";"); //required
        return new ScriptCommand(scriptName);
    }

    private Command parseSimpleSubscription(Product product) throws IOException, ParseException {
        String id = parseOptionalSubscriberId();
        long resubPeriod = parseOptionalResubscribe();
		// The pair is upper-cased, so "eurusd" and "EURUSD" share one default id base.
		String pair = nextToken().toUpperCase();
        // The client id is optional and must be a single token. A quoted string can be used if it
        // contains spaces.
        String client = parseOptionalClientId();
        nextToken(";"); //required

        if (id == null) {
            // The default id is built from the product name and the pair, and numbered by
            // makeUnique when repeated.
            id = makeUnique(product.getName() + "-" + pair); //default
        }

        SimpleSubscriberStrategy strategy = new SimpleSubscriberStrategy(
            product, pair, client);
        return new SubscribeCommand(id, strategy, resubPeriod);
    }

    private Command parseCustomSubscription() throws IOException, ParseException {
        String id = parseOptionalSubscriberId();
        long resubPeriod = parseOptionalResubscribe();
		String pair = nextToken().toUpperCase();
		String buySell = nextToken().toUpperCase();
		String tenor = nextToken().toUpperCase();
		String ccy = nextToken().toUpperCase();
		double amount = parseAmount();
        String client = parseOptionalClientId();
        nextToken(";"); //required

        if (id == null) {
            id = makeUnique("custom-" + pair); //default
        }

        CustomSubscriberStrategy strategy = new CustomSubscriberStrategy(
            pair, buySell, tenor, ccy, amount, client);
        return new SubscribeCommand(id, strategy, resubPeriod);
    }

    private Command parseCustomSwapSubscription() throws IOException, ParseException {
        String id = parseOptionalSubscriberId();
        long resubPeriod = parseOptionalResubscribe();
		String pair = nextToken().toUpperCase();
		String buySell = nextToken().toUpperCase();
		String nearTenor = nextToken().toUpperCase();
		String farTenor = nextToken().toUpperCase();
		String ccy = nextToken().toUpperCase();
		double nearAmount = parseAmount();
		double farAmount = parseAmount();
        String client = parseOptionalClientId();
        nextToken(";"); //required

        if (id == null) {
            id = makeUnique("customswap-" + pair); //default
        }

        CustomSwapSubscriberStrategy strategy = new CustomSwapSubscriberStrategy(
            pair, buySell, nearTenor, farTenor, ccy, nearAmount, farAmount, client);
        return new SubscribeCommand(id, strategy, resubPeriod);
    }

    private String parseOptionalSubscriberId() throws IOException, ParseException {
        String id;
        Token token = nextToken();
        if (token.equalsIgnoreCase("id")) {
            nextToken(":"); //required
            id = nextToken().getText();
        }
        else {
            id = null;
            pushBack(token);
        }
        return id;
    }

    private long parseOptionalResubscribe() throws IOException, ParseException {
        long resubPeriod;
        Token token = nextToken();
        if (token.equalsIgnoreCase("resub")) {
            nextToken(":"); //required
            resubPeriod = parseTime();
        }
        else {
            // Long.MIN_VALUE marks that no resub clause was given.
            resubPeriod = Long.MIN_VALUE; //default
            pushBack(token);
        }
        return resubPeriod;
    }

	/**
	 * Parses an optional client id.
	 * Returns <code>""</code> if there isn't any.
	 */
    private String parseOptionalClientId() throws IOException, ParseException {
        Token token = nextToken();
        // For "spot EURUSD;" the next token is ";". It is pushed back so that the required ";"
        // check that follows still finds it.
        if (token.equalsIgnoreCase(";")) {
			pushBack(token);
			return "";
        }
        return token.getText();
    }

    private Command parseGetSwapQuote() throws IOException, ParseException {
        String subscriberName = inOnQuotes ? null : nextToken().getText();
		Quoter quoter = parseSwapQuoter();
		nextToken(";"); //required
        return new GetSwapQuoteCommand(subscriberName, quoter);
    }

    private Quoter parseSpotOrOutrightQuoter() throws IOException, ParseException {
        String buySell = nextToken().toUpperCase();
        String tenor = nextToken().toUpperCase();
		String ccy = nextToken().toUpperCase();
        // Parse the factor or, if not present, the amount.
        double factor = parseOptionalFactor();
        // NaN marks an amount that was never read. When a factor is given the amount stays NaN, so
        // exactly one of the two values is a number.
        double amount = Double.NaN;
        if (Double.isNaN(factor)) {
            amount = parseAmount();
        }
        return new SpotOrOutrightQuoter(buySell, tenor, ccy, amount, factor);
    }
	
    private Quoter parseSwapQuoter() throws IOException, ParseException {
        String buySell = nextToken().toUpperCase();
        String nearTenor = nextToken().toUpperCase();
        String farTenor = nextToken().toUpperCase();
		String ccy = nextToken().toUpperCase();
        // Parse the factor or, if not present, the near and far amounts.
        double factor = parseOptionalFactor();
        double nearAmount = Double.NaN;
		double farAmount = Double.NaN;
		if (Double.isNaN(factor)) {
			nearAmount = parseAmount();
			farAmount = parseAmount();
        }
        return new SwapQuoter(buySell, nearTenor, farTenor, ccy, nearAmount, farAmount, factor);
    }
	
	private double parseOptionalFactor() throws IOException, ParseException {
		double factor;
		Token token = nextToken();
		if (token.equalsIgnoreCase("x")) {
			nextToken(":"); //required
			factor = nextToken().toDouble();
		}
		else {
			factor = Double.NaN; //default
			pushBack(token);
		}
		return factor;
	}

    private Command parseSwapTrade() throws IOException, ParseException {
        String subscriberName = inOnQuotes ? null : nextToken().getText();
        Quoter quoter = parseSwapQuoter();
		nextToken(";"); //required
        return new TradeCommand(subscriberName, quoter);
    }

	private Command parseTrade() throws IOException, ParseException {
        String subscriberName = inOnQuotes ? null : nextToken().getText();
        Quoter quoter = parseSpotOrOutrightQuoter();
		nextToken(";"); //required
        return new TradeCommand(subscriberName, quoter);
    }

    /**
	 * Parses time values of the form 10MS, 10S, 10M or 10H.
	 * Units are optional.
	 */
    private long parseTime() throws ParseException, IOException {
        // toLong rejects "1.5", so times must be whole numbers. Units are matched
        // case-insensitively, and here "M" means minutes, not millions.
        long time = nextToken().toLong();
        Token units = nextToken();
        if (units.equalsIgnoreCase("MS")) { //do nothing
        }
        else if (units.equalsIgnoreCase("S")) {
            // Results are in milliseconds. For example, "2 H" gives 2 * 3,600,000 = 7,200,000.
            time *= 1000; //seconds
        }
        else if (units.equalsIgnoreCase("M")) {
            time *= 1000 * 60; //minutes
        }
        else if (units.equalsIgnoreCase("H")) {
            time *= 1000 * 60 * 60; //hours
        }
        else {
            pushBack(units); //units are optional
        }
        return time;
    }

    /**
	 * Parses amount expressions of the form 10K, 10M, 10B.
	 * Units are optional.
	 */
    private double parseAmount() throws ParseException, IOException {
		// "1.5M" tokenizes as "1.5" and "M", so the amount becomes 1,500,000.
		double amount = nextToken().toDouble();
        Token units = nextToken();
        if (units.equalsIgnoreCase("K")) {
            amount *= 1e3; //thousands
        }
        else if (units.equalsIgnoreCase("M")) {
            amount *= 1e6; //millions
        }
        else if (units.equalsIgnoreCase("B")) {
            amount *= 1e9; //billions
        }
        else {
            pushBack(units); //units are optional
        }
		return amount;
    }

    /**
     * The first request for a base returns the base unchanged. Later requests append the new
     * count: "custom-EURUSD", then "custom-EURUSD-2", then "custom-EURUSD-3". Ids given explicitly
     * with "id:" never pass through here.
     */
    private String makeUnique(String id) {
        String newId;
        Integer count = (Integer)countByName.get(id);
        Integer newCount;
        if (count == null) {
            newId = id;
            newCount = new Integer(1);
        }
        else {
            newCount = new Integer(count.intValue() + 1);
            newId = id + "-" + newCount;
        }
        countByName.put(id, newCount);
        return newId;
    }

    private Token nextToken(String next) throws IOException, ParseException {
        Token token = nextToken();
        if (!token.equalsIgnoreCase(next)) {
            // The error points at the token that was found where the expected one should have
            // been.
            throw new ParseException("Missing: " + next, token.getLineNumber(), token.getPosition());
        }
        return token;
    }

    private Token nextToken() throws IOException, ParseException {
        // A pushed-back token is returned before any new input is read, and the slot is cleared.
        if (bufferedToken != null) {
            Token token = bufferedToken;
            bufferedToken = null;
            return token;
        }
        skipWhitespace();
        // Line and position are captured after whitespace is skipped, so errors point at the
        // token's first character.
        int lineNumber = in.getLineNumber();
        int position = in.getPosition();
        StringBuffer buf = new StringBuffer();
        char c = in.next();
        buf.append(c);
        // Identifiers follow Java identifier rules, so "x:2" splits into "x", ":" and "2", and
        // "10K" splits into "10" and "K".
        if (Character.isJavaIdentifierStart(c)) {
            while (in.hasNext() && Character.isJavaIdentifierPart(in.peek())) {
                buf.append(in.next());
            }
        }
        else if (Character.isDigit(c)) {
            while (in.hasNext() && Character.isDigit(in.peek())) {
                buf.append(in.next());
            }
            if (in.hasNext() && in.peek() == '.') {
                buf.append(in.next()); //'.'
                while (in.hasNext() && Character.isDigit(in.peek())) {
                    buf.append(in.next());
                }
            }
        }
        else if (c == ';' || c == ':' || c == '{' || c == '}' || c == '#') {
            //single-char token; nothing to do
        }
        else if (c == '"' || c == '\'') {
            char end = c;
            // The quote characters are not kept. The other kind of quote can appear inside, and
            // there is no escape. An unterminated string reads to end of input, and then next()
            // throws IOException.
            buf.setLength(0);
            while (in.hasNext() && in.peek() != end) {
                buf.append(in.next());
            }
            in.next(); //skip end single or double quote
        }
        else {
            // Any other start character, such as "-", "," or "/", is rejected with its location.
            throw new ParseException("Invalid token start: " + c, lineNumber, position);
        }
        return new Token(lineNumber, position, buf.toString());
    }

    private void pushBack(Token token) {
        // Overwrites any token already in the slot.
        bufferedToken = token;
    }
    
    private void skipWhitespace() throws IOException {
        while (in.hasNext() && Character.isWhitespace(in.peek())) {
			in.next(); //just skip
        }
    }
    
	private void skipToEol() throws IOException {
        // Stops at '\n', the form that Input gives every line terminator, or at end of input.
        while (in.hasNext() && in.peek() != '\n') {
			in.next(); //just skip
        }
		if (in.hasNext()) {
			in.next(); //skip '\n'
		}
    }

    /**
     * An immutable token that keeps its source location so that conversion errors can report it.
     */
    private static class Token {

        private final int lineNumber;
        private final int position;
        private final String text;

        Token(int lineNumber, int position, String text) {
            this.lineNumber = lineNumber;
            this.position = position;
            this.text = text;
        }

        int getLineNumber() {
            return lineNumber;
        }

        int getPosition() {
            return position;
        }

        String getText() {
            return text;
        }

        String toUpperCase() {
            return text.toUpperCase();
        }

        boolean equalsIgnoreCase(String other) {
            return text.equalsIgnoreCase(other);
        }
        
        int toInt() throws ParseException {
            int value;
            try {
                value = Integer.parseInt(text);
            }
            catch (NumberFormatException e) {
                throw new ParseException("Invalid number: " + text, lineNumber, position);                
            }
            return value;
        }

        long toLong() throws ParseException {
            long value;
            try {
                value = Long.parseLong(text);
            }
            catch (NumberFormatException e) {
                throw new ParseException("Invalid number: " + text, lineNumber, position);
            }
            return value;
        }

        double toDouble() throws ParseException {
            double value;
            try {
                value = Double.parseDouble(text);
            }
            catch (NumberFormatException e) {
                throw new ParseException("Invalid number: " + text, lineNumber, position);                
            }
            return value;
        }

        public String toString() {
            return text;
        }

    }
    
    /**
     * A character source with a circular buffer: start is the read index and end is the write
     * index, both taken modulo BUFFER_LENGTH. It reads from the Reader only as far as a lookahead
     * needs, and normalises the platform line separator to '\n'.
     */
    private static class Input {
        
        private static final int BUFFER_LENGTH = 4096;

        private static final String EOL = System.getProperty("line.separator");
        /**
         * The first character of the separator. It is compared against each raw character that is
         * read.
         */
        private static final char EOL_0 = EOL.charAt(0);

        private final Reader in;
        private boolean eof = false;
        private char[] buf = new char[BUFFER_LENGTH];
        private int start = 0;
        private int end = 0;
        private int lineNumber = 1;
        private int position = 1;
        
        Input(Reader in) throws IOException {
            // Checked on every construction. hasNext can only match a separator of one or two
            // characters.
            if (EOL.length() > 2) {
                throw new Error("Line terminators should only be 1 or 2 chars");
            }
            this.in = in;
        }
    
        /**
         * Returns the current line number of the {@link #next} character.
         */
        int getLineNumber() {
            return lineNumber;
        }
        
        /**
         * Returns the position of the {@link #next} character within its line.
         * This starts from 1.
         */
        int getPosition() {
            return position;
        }
        
        /**
         * Tests whether another character can be read.
         */
        boolean hasNext() throws IOException {
            return hasNext(1);
        }
    
        /**
         * Tests whether <code>n</code> more characters can be read.
         * If EOF is reached before <code>n</code> characters have been read
         * then false is returned.
         */
        boolean hasNext(int n) throws IOException {
            // The number of buffered characters not yet read. When end has wrapped behind start,
            // the count wraps around BUFFER_LENGTH.
            int count = end >= start ? end - start : end + BUFFER_LENGTH - start;
            while (!eof && count < n) {
                int c = in.read();
                if (c == -1) {
                    eof = true;
                    continue;
                }
                else if (c == EOL_0) {
                    if (EOL.length() == 1) {
                        store('\n');
                    }
                    else {
                        //need to check if EOL is 2 chars in length
                        int d = in.read();
                        if (d == -1) {
                            //must store orphaned carriage return
                            store(c);
                            eof = true;
                        }
                        else {
                            if (d == EOL.charAt(1)) {
                                store('\n');
                            }
                            else {
                                //store two characters
                                store(c);
                                store(d);
                                // The unmatched pair stores two characters, so the count is raised
                                // once here and once more below.
                                ++count;
                            }
                        }
                    }
                }
                else {
                    store(c);
                }
                ++count;
            }
            // False only when end of input was reached with fewer than n characters buffered.
            return count >= n;
        }

        private void store(int c) {
            buf[end] = (char)c;
            // Wraps to 0 after the last slot.
            end = (end + 1) % BUFFER_LENGTH;
        }
        
        /**
         * Reads the next character and removes it from the stream.
         */
        char next() throws IOException {
            if (!hasNext(1)) {
                throw new IOException("Attempt to read too far");
            }
            char c = buf[start];
            start = (start + 1) % BUFFER_LENGTH;
            // Line and position move only as characters are consumed, so peeking never changes
            // them.
            if (c == '\n') {
                ++lineNumber;
                position = 1;
            }
            else {
                ++position;
            }
            return c;
        }
        
        /**
         * Peeks at the next character in the stream, without removing it.
         */
        char peek() throws IOException {
            return peek(1);
        }
        
        /**
         * Peeks at character <code>n</code> in the stream,
         * without removing it.
         */
        char peek(int n) throws IOException {
            if (!hasNext(n)) {
                throw new IOException("Attempt to peek too far");
            }
            // peek(1) is the character at start, which is the same one next() would return.
            return buf[start + n - 1];
        }
        
        /**
         * Skips <code>n</code> characters from the stream.
         */
        void skip(int n) throws IOException {
            // Goes through next() so that line and position tracking stays correct.
            for (int i = 0; i < n; ++i) {
                next();
            }
        }
        
    }
    
}
