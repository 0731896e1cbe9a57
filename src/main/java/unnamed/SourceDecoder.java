/*
 * canDecode says whether a source fits the given options; decode builds a DecodedResource at the
 * asked width and height.
 */
package unnamed;

import java.io.IOException;

public interface SourceDecoder {
   boolean canDecode(Object source, LoadOptions options) throws IOException;

   DecodedResource decode(Object source, int width, int height, LoadOptions options) throws IOException;
}
