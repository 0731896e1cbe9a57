/*
 * Wraps each decoded result with the Resources given at construction, using
 * BitmapDrawableResource.wrap. The constructor first passes those Resources through
 * Preconditions2.checkNotNull. The options are not consulted.
 */
package unnamed;

import android.content.res.Resources;

public class ResourceTransformer implements ResultTransformer {
	public final Resources resources;

	public ResourceTransformer(Resources resources) {
		this.resources = Preconditions2.checkNotNull(resources);
	}

	@Override
	public DecodedResource transform(DecodedResource result, LoadOptions options) {
		return BitmapDrawableResource.wrap(resources, result);
	}
}
