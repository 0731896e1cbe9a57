package unnamed;

/**
 * The text an alert record carries in its description, as AlertRequest keeps it (orderType);
 * TextConverter.convert builds it from the record.
 */
public final class OrderType {
    private final String text;

    OrderType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
