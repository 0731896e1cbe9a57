/*
 * An immutable pair of an integer code and its label text.
 */
package unnamed;

public final class IndexedLabel {
    public final int code;
    public final String label;

    public IndexedLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

}
