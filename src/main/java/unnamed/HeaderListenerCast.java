/*
 * Casts an object to ImageDecoder.OnHeaderDecodedListener; other non-null types throw
 * ClassCastException.
 */
package unnamed;

import android.graphics.ImageDecoder;

public abstract class HeaderListenerCast {

    public static ImageDecoder.OnHeaderDecodedListener asHeaderListener(Object o) {
        return (ImageDecoder.OnHeaderDecodedListener)o;
    }

}
