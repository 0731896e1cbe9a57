package unnamed;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times one named operation, from start() to stop(), and logs how long it took.
 */
public class PerfTrace {
    public final String name;
    public long startedAt = -1;

    public PerfTrace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt >= 0) {
            Log.d("PerfTrace", name + " took " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
            startedAt = -1;
        }
    }
}
