/*
 * Image target with a fixed size chosen at construction. Any size callback is answered at once
 * with that width and height, and the request handed to setRequest is kept for getRequest. The
 * lifecycle and drawable hooks do nothing unless a subclass overrides them.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class SizedTarget implements ImageTarget {
   public final int width;
   public final int height;
   public TaskController request;

   public SizedTarget() {
      // Passes Integer.MIN_VALUE for both sides; these must still satisfy
      // ObjectsUtil.isValidDimensions, or the delegated constructor throws.
      this(Integer.MIN_VALUE, Integer.MIN_VALUE);
   }

   public SizedTarget(int width, int height) {
      if (ObjectsUtil.isValidDimensions(width, height)) {
         this.width = width;
         this.height = height;
      } else {
         throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: " + width + " and height: " + height);
      }
   }

   @Override
   public final void setCallback(SizeListener cb) {
      cb.onSizeChanged(this.width, this.height);
   }

   /**
    * Empty because the size never changes and no callback is retained after setCallback answers
    * it.
    */
   @Override
   public final void removeCallback(SizeListener cb) {
   }

   @Override
   public final void setRequest(TaskController request) {
      this.request = request;
   }

   @Override
   public final TaskController getRequest() {
      return this.request;
   }

   @Override
   public void onStart() {
   }

   @Override
   public void onStop() {
   }

   @Override
   public void onDestroy() {
   }

   @Override
   public void showLoading(Drawable placeholderDrawable) {
   }

   @Override
   public void showPlaceholder(Drawable errorDrawable) {
   }
}
