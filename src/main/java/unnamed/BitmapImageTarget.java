/*
 * Shows a loaded resource in the wrapped ImageView by casting it to Bitmap. Any other resource
 * type fails that cast with a ClassCastException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapImageTarget extends AnimatableImageTarget {
   public BitmapImageTarget(ImageView view) {
      super(view);
   }

   @Override
   public void setResource(Object resource) {
      this.setBitmap((Bitmap)resource);
   }

   public void setBitmap(Bitmap bitmap) {
      ((ImageView)this.view).setImageBitmap(bitmap);
   }
}
