/*
 * Immutable pairing of an integer code with a text label, readable directly or via getters.
 */
package unnamed;

public class IdLabel {

    public final int code;
    public final String label;

    public IdLabel(int code, final String label) {
        this.code = code;
        this.label = label;
    }


    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }


}
