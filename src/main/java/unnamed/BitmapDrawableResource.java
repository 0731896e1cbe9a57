/*
 * Wraps a decoded bitmap resource so that it yields a BitmapDrawable. Size, initialization and
 * recycling go to the wrapped resource, and each get builds a drawable from its bitmap and the
 * given Resources.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class BitmapDrawableResource implements DecodedResource, Initializable {
    public final Resources resources;
    public final DecodedResource resource;

    public BitmapDrawableResource(Resources resources, DecodedResource resource) {
        this.resources = (Resources) Preconditions2.checkNotNull(resources);
        this.resource = (DecodedResource)Preconditions2.checkNotNull(resource);
    }

    /**
     * Returns null instead of failing when there is nothing to wrap, because the constructor
     * rejects null arguments through checkNotNull.
     */
    public static DecodedResource wrap(Resources resources, DecodedResource decodedResource) {
        return decodedResource == null ? null : new BitmapDrawableResource(resources, decodedResource);
    }

    @Override
    public Class getResourceClass() {
        return BitmapDrawable.class;
    }

    @Override
    public BitmapDrawable get() {
        // Each call makes a new drawable, and the cast requires the wrapped resource to hold a
        // Bitmap.
        return new BitmapDrawable(this.resources, (Bitmap) this.resource.get());
    }

    @Override
    public int getSize() {
        return this.resource.getSize();
    }

    @Override
    public void initialize() {
        // The wrapped resource may not support initialization, so the call is passed on only when
        // it does.
        if (resource instanceof Initializable) {
            ((Initializable)resource).initialize();
        }

    }

    @Override
    public void recycle() {
        resource.recycle();
    }


}
