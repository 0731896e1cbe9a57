package unnamed;

import android.media.metrics.PlaybackMetrics;

/**
 * Creates builders for {@link PlaybackMetrics}.
 */
public abstract class PlaybackMetricsFactory {

  /**
   * Each call returns a new, empty builder. PlaybackMetrics needs API level 31.
   */
  public static PlaybackMetrics.Builder newBuilder() {
    return new PlaybackMetrics.Builder();
  }
}
