/*
 * Loads images into ImageViews through Picasso, asking an image proxy for a copy sized to the
 * display. The image URL is wrapped twice: encoded with width and height into an inner proxy
 * request, which is then encoded again and appended to the caller's base url. After a successful
 * load, a runnable posted to the main handler reloads the image scaled to the display width if it
 * came back wider, then shows the view.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.veldefen.ui.AbstractBaseApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Loads images through an image proxy, scaled down to the display width where needed.
 */
public abstract class ImageLoader {

    /** @return the proxy prefix built from the first configured service entry and the broker info */
    public static String buildProxyUrl(AbstractBaseApplication context) {
        // Only the first filter item is used; an empty item list throws IndexOutOfBoundsException
        // here.
        final String s = (String) context.getServiceLocator().getConfig().getFilter().getItems().get(0);
        final BrokerInfo2 p = context.getServiceLocator().getAuthInfo();
        // The result ends in "&proxy=", so callers append an encoded target URL directly after it.
        final String imageProxyUrl = s + p.getSiteUrl() + "?group=" + p.getIconUrl() + "&proxy=";
        return imageProxyUrl;
    }

    public static String imageProxyUrl = "http://images.example:8080/?url=";


    /**
	 * Loads the image, requested with the display size, through the given base url into the view.
	 */
	public static void loadResizedImage(DisplayMetrics metrics, String baseUrl, String imageUrl, ImageView imageView) {
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

	        	try {
	        		String widthQuery = "&width=" + width;
	        		String heightquery = "&height=" + height;
	        		// The image URL is encoded before the size parameters are appended, so its own
	        		// '&' and '=' stay inside the url value; a 1080x1920 display adds
	        		// "&width=1080&height=1920".
	        		String url = URLEncoder.encode(imageUrl,"UTF-8") + widthQuery + heightquery;
	        		String mediaRequest = "http://images.example:8080/?url=" + url;
	        		final RequestCreator c = Picasso.get().load(baseUrl + URLEncoder
								.encode(mediaRequest));
	        		c.into(imageView, new PicassoLoadCallback(
							imageView, width, c));
	        	} catch (UnsupportedEncodingException e) {
					// On an encoding failure, any pending load for the view is cancelled and the
					// view cleared, so no stale image stays visible.
					Picasso.get().cancelRequest(imageView);
				imageView.setImageDrawable(null);
					 e.printStackTrace();
				}
	    }
    
    public static class PicassoLoadCallback implements com.squareup.picasso.Callback {

    	private final ImageView view;
		private final int width;
		private final RequestCreator creator;
 
    	public PicassoLoadCallback(ImageView view, int width, RequestCreator creator) {
			super();
			this.view = view;
			this.width = width;
			this.creator = creator;
		}

		@Override
		public void onSuccess() {
	        
			// The scale check touches the view, so it runs on the main thread through the handler.
			AbstractBaseApplication.mainHandler.post(new ScaleAfterLoadRunnable(this));
		}

		@Override
		public void onError(Exception e) {
			Log.d(ImageLoader.class.getName(), "onError: ");
		}
    	
    	
    	public class ScaleAfterLoadRunnable implements Runnable {
    
    		final PicassoLoadCallback owner;
    
			public ScaleAfterLoadRunnable(PicassoLoadCallback owner) {
    			super();
    			this.owner = owner;
    		}
    
    		/**
    		 * Height 0 in resize lets Picasso keep the aspect ratio.
    		 */
    		@Override
    		public void run() {
    			// reloads at the requested width when the loaded image is wider
    			if(owner.view.getDrawable().getIntrinsicWidth() > owner.width)
    			owner.creator.resize(owner.width, 0).onlyScaleDown().into(
    					owner.view);
   			// The view is made visible whether or not a scaled reload was started.
   			owner.view.setVisibility(View.VISIBLE);
    		}
    
    	}

    }

}
