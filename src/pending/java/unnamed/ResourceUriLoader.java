/*
 * Image decoder for android.resource URIs. The wrapped URI decoder produces a drawable, and
 * DrawableBitmapConverter then converts it using the shared bitmap pool at the requested width and
 * height.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ResourceUriLoader implements ResourceDecoder {

    public final UriDrawableDecoder delegate;
    public final BitmapPool bitmapPool;

    public ResourceUriLoader( UriDrawableDecoder file, BitmapPool bitmapPool ) {
        this.delegate = file;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean canDecode( Object model, LoadOptions size ) {
        // The model is cast to Uri, so any other model type throws ClassCastException. Only the
        // URI scheme is checked; the options are ignored.
        return this.isResourceUri( (Uri) model, size );
    }

    @Override
    public DecodedResource decode( Object model, int width, int height, LoadOptions size ) {
        return this.loadDrawable( (Uri) model, width, height, size );
    }

    public DecodedResource loadDrawable( Uri uri, int width, int height, LoadOptions size ) {
        DecodedResource resource = this.delegate.decodeUri( uri, width, height, size );
        // A null result from the delegate is returned as null without conversion.
        if( resource == null ) {
            return null;
        }
        Drawable drawable = (Drawable) resource.get();
        return DrawableBitmapConverter.convert( this.bitmapPool, drawable, width, height );
    }

    public boolean isResourceUri( Uri model, LoadOptions size ) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals( model.getScheme() );
    }
}
