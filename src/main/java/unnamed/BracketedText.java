package unnamed;

public final class BracketedText {
    public final String text;

    public BracketedText(String string) {
        this.text = string;
    }

    @Override
    public String toString() {
        // A null text prints as "<null>".
        return "<" + this.text + ">";
    }
}
