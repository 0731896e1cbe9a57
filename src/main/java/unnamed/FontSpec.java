/*
 * Holds a name fixed at construction and a float value that starts at zero until set.
 */
package unnamed;

public class FontSpec {
    public String name;
    public float value;

    public FontSpec(String str) {
        this.name = str;
    }

    public String getName() {
        return this.name;
    }

    public float getValue() {
        return this.value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
