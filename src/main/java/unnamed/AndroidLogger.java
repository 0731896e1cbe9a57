/*
 * Static helpers that send error, warning and info messages to the Android system log; logError
 * uses a fixed tag.
 */
package unnamed;

import android.util.Log;

/**
 * Provide an {@link android.util.Log}-based internal logger.
 */
public abstract class AndroidLogger {

    public static void logErrorWithTag(final String tag,
                                       final String errorMessage,
                                       final Exception cause) {
        Log.e(tag, errorMessage, cause);
    }

    public static void logError(final String errorMessage, final Exception cause) {
        logErrorWithTag("AndroidMobile", errorMessage, cause);
    }

    public static void logWarning(final String tag, final String warningMessage) {
        Log.w(tag, warningMessage);
    }

    public static void logInfo(final String tag, final String infoMessage) {
        Log.i(tag, infoMessage);
    }

}
