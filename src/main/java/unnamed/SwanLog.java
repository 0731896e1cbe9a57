package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The debug log of the Swan trading back-end and its push client.
 */
public final class SwanLog {
    public static final Logger LOGGER = Logger.getLogger("Swan");

    private SwanLog() {
    }

    public static void debug(String message) {
        LOGGER.log(Level.FINE, message);
    }

    public static void log(String message) {
        LOGGER.log(Level.INFO, message);
    }
}
