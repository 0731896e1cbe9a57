/*
 * Adapts Uri models to pa1: a and b cast the Object model to Uri and forward it to canHandle and
 * buildLoadData, and the nested Factory's c creates a loader.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public class SizedUriModelLoader implements pa1 {
    public final Context appContext;

    public SizedUriModelLoader(Context context) {
        // Keeps the application context rather than the context passed in.
        appContext = context.getApplicationContext();
    }

    @Override
    public boolean a(Object model) {
        return canHandle((Uri) model);
    }

    @Override
    public pa1.a b(Object model, int width, int height, gk1 options) {
        return buildLoadData((Uri) model, width, height, options);
    }

    public boolean canHandle(Uri model) {
        return o91.a(model);
    }

    public pa1.a buildLoadData(Uri uri, int width, int height, gk1 options) {
        // Returns null when o91.d returns false for the requested width and height; otherwise it
        // builds a pa1.a from an si1 wrapping the uri and from td2.e.
        if (o91.d(width, height)) {
            return new pa1.a(new si1(uri), td2.e(appContext, uri));
        }
        return null;
    }

    public static class Factory implements qa1 {
        public final Context appContext;

        public Factory(Context context) {
            // Stored as given; the loader it creates converts it to the application context.
            appContext = context;
        }

        @Override
        public pa1 c(ic1 multiFactory) {
            return new SizedUriModelLoader(appContext);
        }
    }
}
