package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Image target bound to a view: the running request is kept in the view's tag, and the size asked
 * for is the view's laid-out size without padding, reported once the view has one.
 */
public abstract class BaseViewTarget extends DrawableTargetAdapter {
    public final View view;
    /** Size listeners waiting for the view to be laid out. */
    public final List callbacks = new ArrayList();
    public ViewTreeObserver.OnPreDrawListener layoutListener;

    public BaseViewTarget(View view) {
        this.view = view;
    }

    @Override
    public TaskController getRequest() {
        Object tag = view.getTag();
        return tag instanceof TaskController ? (TaskController) tag : null;
    }

    @Override
    public void setRequest(TaskController request) {
        view.setTag(request);
    }

    /**
     * Reports the size at once when the view has one; otherwise waits for the next layout pass.
     */
    @Override
    public void setCallback(SizeListener listener) {
        int width = getTargetWidth();
        int height = getTargetHeight();
        if (width > 0 && height > 0) {
            listener.onSizeChanged(width, height);
            return;
        }
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    checkSize();
                    return true;
                }
            };
            view.getViewTreeObserver().addOnPreDrawListener(layoutListener);
        }
    }

    @Override
    public void removeCallback(SizeListener listener) {
        callbacks.remove(listener);
    }

    /**
     * Once the view has a size, every waiting listener gets it and the layout listener is dropped.
     */
    public final void checkSize() {
        int width = getTargetWidth();
        int height = getTargetHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        for (SizeListener listener : new ArrayList<SizeListener>(callbacks)) {
            listener.onSizeChanged(width, height);
        }
        callbacks.clear();
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(layoutListener);
        }
        layoutListener = null;
    }

    public final int getTargetWidth() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int size = view.getWidth() > 0 ? view.getWidth() : params != null ? params.width : 0;
        return size - view.getPaddingLeft() - view.getPaddingRight();
    }

    public final int getTargetHeight() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int size = view.getHeight() > 0 ? view.getHeight() : params != null ? params.height : 0;
        return size - view.getPaddingTop() - view.getPaddingBottom();
    }
}
