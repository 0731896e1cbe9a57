/*
 * Holds one mutable string, which is null until setText is called.
 */
package unnamed;

public class TextHolder {
    public String text;

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
