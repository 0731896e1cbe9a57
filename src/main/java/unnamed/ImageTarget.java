/*
 * Declares a target that receives loading, placeholder and fallback drawables, holds its current
 * request, takes size listeners and finally receives the loaded resource with a transition.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface ImageTarget extends Lifecycle3 {
  void showLoading(Drawable drawable);

  void showPlaceholder(Drawable drawable);

  void removeCallback(SizeListener listener);

  void showFallback(Drawable fallbackDrawable);

  TaskController getRequest();

  void setRequest(TaskController request);

  void onResourceReady(Object resource, ResourceTransition transition);

  void setCallback(SizeListener listener);
}
