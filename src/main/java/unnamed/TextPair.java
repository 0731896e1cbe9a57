/*
 * A mutable pair of strings that both start as empty strings rather than null; the setters store
 * any value, including null.
 */
package unnamed;

public final class TextPair {
    public String text1 = "";
    public String text2 = "";

    public final String getText2() {
        return this.text2;
    }

    public final String getText1() {
        return this.text1;
    }

    public final void setText2(String text) {
        this.text2 = text;
    }

    public final void setText1(String text) {
        this.text1 = text;
    }
}
