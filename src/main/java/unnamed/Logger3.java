/*
 * Static logging entry points whose bodies do nothing; getLogLevel returns -1 for every message,
 * so calls have no side effects.
 */
package unnamed;

public abstract class Logger3 {

    public static void clearLog() {
    }

    public static void logCode(String message, int code) {
    }

    public static void logEvent(String message, Object first, Object second, Object third) {
    }

    public static void logWarning(String message, Object first, Object second) {
    }

    public static void logInfo(String message) {
    }

    public static int getLogLevel(String message) {
        return -1;
    }

}
