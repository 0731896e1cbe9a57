package unnamed;

import com.bumptech.glide.load.EncodeStrategy;

/**
 * A FileAcceptor that also picks the encode strategy for each set of load options.
 */
public interface EncodeStrategyProvider extends FileAcceptor {
  /**
   * Returns the {@link EncodeStrategy} to use for the given options.
   */
  EncodeStrategy getEncodeStrategy(LoadOptions loadOptions);
}
