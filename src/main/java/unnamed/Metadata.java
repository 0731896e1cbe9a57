/*
 * Exposes a keyed entry's label, source, time, value and cached flag.
 */
package unnamed;

public interface Metadata {
    String getKey();

    String getLabel();

    String getSource();

    long getTime();

    String getValue();

    boolean isCached();
}
