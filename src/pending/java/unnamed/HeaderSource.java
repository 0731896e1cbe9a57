/*
 * Supplies request headers: EMPTY always returns an empty immutable map, and DEFAULT is built by
 * LazyHeaders.Builder.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public interface HeaderSource {
  Map<String, String> getHeaders();

  HeaderSource EMPTY = new HeaderSource() {
    public Map<String, String> getHeaders() {
      return Collections.emptyMap();
    }
  };
  HeaderSource DEFAULT = new LazyHeaders.Builder().build();
}
