/*
 * Callbacks for a Glide load: success with the decoded resource and its data source, or failure
 * with Glide's exception, plus a key getter.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

public interface ImageLoadListener {
    Object getKey();
    void onResourceReady(DecodedResource resource, DataSource dataSource, boolean isFirstResource);
    void onLoadFailed(GlideException e);
}
