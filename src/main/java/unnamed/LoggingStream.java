package unnamed;

import android.util.Log;

/** The trace of the quote client's traffic: each message written or event seen, one line each, to the verbose log. */
public final class LoggingStream {
    public static final String TAG = "SwsApi";

    private LoggingStream() {
    }

    public static void logLine(String line) {
        Log.v(TAG, line);
    }
}
