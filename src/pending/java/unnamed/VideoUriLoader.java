/*
 * Model loader for media Uris. When the requested size is valid and the options ask for frame -1,
 * it builds LoadData keyed by an ObjectKey of the Uri, with a fetcher from VideoFrameUtils;
 * otherwise it returns null.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

public class VideoUriLoader implements ModelLoader {
    public final Context appContext;

    public VideoUriLoader(Context context) {
        // Keeps the application context rather than the caller's, so the loader does not hold on
        // to a shorter-lived context such as an activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public boolean handles(Object obj) {
        // The model must be a Uri; anything else throws ClassCastException.
        return isVideoUri((Uri) obj);
    }


    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
        return createLoadData((Uri) model, width, height, options);
    }

    public ModelLoader.LoadData createLoadData(Uri uri, int width, int height, LoadOptions loadOptions) {
        if (UriUtils.isValidSize(width, height) && isDefaultFrameOption(loadOptions)) {
            return new ModelLoader.LoadData(new ObjectKey(uri), VideoFrameUtils.getVideoFrame(this.appContext, uri));
        }
        return null;
    }

    public boolean isVideoUri(Uri uri) {
        return UriUtils.isMediaUri(uri);
    }

    public final boolean isDefaultFrameOption(LoadOptions loadOptions) {
        // Only an explicit TARGET_FRAME of -1 qualifies; an absent option gives false.
        Long l = (Long) loadOptions.get(VideoDecoder.TARGET_FRAME);
        return l != null && l.longValue() == -1;
    }

    public static class Factory implements ItemMapper {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader create(ModelLoaderRegistry multiModelLoaderFactory) {
            return new VideoUriLoader(this.context);
        }
    }
}
