/*
 * Image transformation that does nothing. transform returns the given resource unchanged, whatever
 * the requested size, and updateDigest adds nothing. Every caller shares the single INSTANCE.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation implements ImageTransformation
{
    public static final ImageTransformation INSTANCE;
    
    static {
        INSTANCE = new IdentityTransformation();
    }
    
    public static IdentityTransformation getInstance() {
        // The cast always succeeds because the static block creates INSTANCE as an
        // IdentityTransformation.
        return (IdentityTransformation)IdentityTransformation.INSTANCE;
    }
    
    @Override
    public DecodedResource transform(final Context context, final DecodedResource nfDecodedResource, final int n, final int n2) {
        return nfDecodedResource;
    }
    
    @Override
    public void updateDigest(final MessageDigest messageDigest) {
    }
}
