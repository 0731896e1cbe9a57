/*
 * A ResourceTransition whose transition returns false for every object and target, shared as the
 * single INSTANCE.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;

public class DisabledEncoder implements ResourceTransition {
    public static final DisabledEncoder INSTANCE = new DisabledEncoder();
    /**
     * Created once when the class loads; getFactory returns this one object, and its fetchResource
     * returns INSTANCE whatever data source or flag it gets.
     */
    public static final ResourceFetcher FACTORY = new DisabledEncoderFactory();

    public static ResourceFetcher getFactory() {
        return FACTORY;
    }

    @Override
    public boolean transition(Object obj, ResourceTransition.Target target) {
        return false;
    }

    public static class DisabledEncoderFactory implements ResourceFetcher {
        @Override
        public ResourceTransition fetchResource(DataSource dataSource, boolean z) {
            return DisabledEncoder.INSTANCE;
        }
    }
}
