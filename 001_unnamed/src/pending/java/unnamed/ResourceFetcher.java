package unnamed;

import com.bumptech.glide.load.DataSource;

public interface ResourceFetcher {
  public FetchResult fetchResource(DataSource dataSource,
                                    boolean isWaitingForData);
}
