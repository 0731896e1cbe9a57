/*
 * A transformer that returns the decoded resource unchanged and ignores the options; getInstance
 * hands out the one shared INSTANCE.
 */
package unnamed;

public class IdentityTransformer implements ResultTransformer {
    public static final IdentityTransformer INSTANCE = new IdentityTransformer();

    
    public static ResultTransformer getInstance() {
        return INSTANCE;
    }

    @Override
    public DecodedResource transform(DecodedResource source, LoadOptions loadOpts) {
        return source;
    }
}
