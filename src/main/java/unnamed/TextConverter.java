package unnamed;

/**
 * Turns the description text of an alert record into the OrderType an AlertRequest keeps.
 */
public final class TextConverter {
    private TextConverter() {
    }

    /**
     * null stays null.
     */
    public static OrderType convert(String description) {
        return description == null ? null : new OrderType(description);
    }
}
