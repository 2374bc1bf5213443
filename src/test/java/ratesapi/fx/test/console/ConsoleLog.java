package ratesapi.fx.test.console;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What the console writes to its log file (in target, where ConsoleProcess runs it) from now on.
 */
class ConsoleLog {
    private final File file = new File("target", "fx-api-console.log");
    private final long start = file.length();

    /**
     * Polls until the log holds text, and returns what was written.
     */
    String await(String text) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        String written = written();
        while (written.indexOf(text) < 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            written = written();
        }
        return written;
    }

    String written() throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            in.skip(start);
            byte[] bytes = new byte[(int) (file.length() - start)];
            int read = 0;
            int n = 0;
            while (n >= 0 && read < bytes.length) {
                n = in.read(bytes, read, bytes.length - read);
                read += Math.max(n, 0);
            }
            return new String(bytes, 0, read);
        } finally {
            in.close();
        }
    }
}
