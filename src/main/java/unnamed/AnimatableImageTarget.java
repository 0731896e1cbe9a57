/*
 * Shows loaded resources in an ImageView and keeps any Animatable resource running in step with
 * the host's start and stop callbacks. A ready resource is either handed to a transition or set
 * directly, and in both cases an animatable one is started and remembered. The loading,
 * placeholder and fallback states clear the resource and show the given drawable.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Target that shows resources in an ImageView and starts them when they are animatable.
 */
public abstract class AnimatableImageTarget extends BaseViewTarget implements ResourceTransition.Target {
    /**
     * The resource last started, or null when the last resource was not animatable; onStart and
     * onStop resume and pause it.
     */
    public Animatable animatable;

    public AnimatableImageTarget(final ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(final Object resource, final ResourceTransition animation) {
        // When the transition accepts the resource it takes care of display, so only the animation
        // is started; otherwise the resource is set directly.
        if (animation == null || !animation.transition(resource, this)) {
            updateResource(resource);
        } else {
            startAnimation(resource);
        }
    }

    public final void startAnimation(final Object resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            animatable.start();
        } else {
            animatable = null;
        }
    }

    public final void updateResource(final Object resource) {
        setResource(resource);
        startAnimation(resource);
    }

    public abstract void setResource(Object resource);

    @Override
    public void showLoading(final Drawable drawable) {
        super.showLoading(drawable);
        updateResource(null);
        setDrawable(drawable);
    }

    @Override
    public void showPlaceholder(final Drawable drawable) {
        super.showPlaceholder(drawable);
        // Only the placeholder path stops the previous animation before clearing it.
        if (animatable != null) {
            animatable.stop();
        }
        updateResource(null);
        setDrawable(drawable);
    }

    @Override
    public void showFallback(final Drawable drawable) {
        super.showFallback(drawable);
        updateResource(null);
        setDrawable(drawable);
    }

    public void setDrawable(final Drawable placeholder) {
        ((ImageView) super.view).setImageDrawable(placeholder);
    }

    @Override
    public void onStart() {
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }
}
