/*
 * Produces a ResourceTransition from a Glide DataSource and a flag saying whether the caller is
 * still waiting for data.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;

public interface ResourceFetcher {
  public ResourceTransition fetchResource(DataSource dataSource,
                                    boolean isWaitingForData);
}
