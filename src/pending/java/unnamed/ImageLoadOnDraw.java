/*
 * Defers an image request until an ImageView has been laid out with a non-zero size. It registers
 * as a pre-draw listener while the view is attached to a window. On the first pre-draw with
 * positive width and height it unregisters itself, drops its view reference and passes the size,
 * the view and the callback to the picasso chain. cancel undoes the registrations and nulls the
 * callback.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoadOnDraw implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final com.squareup.picasso.l picasso;
    /**
     * Weak, so the pending request does not keep the view alive. It is cleared once the request
     * starts or is cancelled.
     */
    public final WeakReference imageViewRef;
    public com.squareup.picasso.Callback callback;

    public ImageLoadOnDraw(com.squareup.picasso.l picasso, ImageView view, com.squareup.picasso.Callback callback) {
        this.picasso = picasso;
        this.imageViewRef = new WeakReference(view);
        this.callback = callback;

        view.addOnAttachStateChangeListener(this);
        // An attached view already has a window token, so the pre-draw listener is added at once
        // instead of waiting for an attach event.
        if (view.getWindowToken() != null) {
            onViewAttachedToWindow(view);
        }
    }

    public void cancel() {
        picasso.a();
        callback = null;
        ImageView view = (ImageView) imageViewRef.get();
        if (view == null) {
            return;
        }
        imageViewRef.clear();
        view.removeOnAttachStateChangeListener(this);

        ViewTreeObserver vto = view.getViewTreeObserver();
        // Removing a listener from a dead observer throws IllegalStateException, hence the isAlive
        // check.
        if (vto.isAlive()) {
            vto.removeOnPreDrawListener(this);
        }
    }

    @Override
    public boolean onPreDraw() {
        ImageView imageView = (ImageView) imageViewRef.get();
        if (imageView == null) {
            // Returning true lets the frame draw even when the view is gone or its observer is
            // dead.
            return true;
        }

        ViewTreeObserver vto = imageView.getViewTreeObserver();
        if (!vto.isAlive()) {
            return true;
        }

        int width = imageView.getWidth();
        int height = imageView.getHeight();

        // A zero width or height means layout has not finished, so the listener stays and tries
        // again on the next pre-draw.
        if (width > 0 && height > 0) {
            imageView.removeOnAttachStateChangeListener(this);
            vto.removeOnPreDrawListener(this);
            imageViewRef.clear();

            picasso.i().h(width, height).e(imageView, callback);
        }

        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
    }
}
