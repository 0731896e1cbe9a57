package unnamed;

/**
 * One entry of a study repository list, such as a candlestick pattern: its code and its label in
 * the user's language.
 */
public class RepositoryEntry {

    public final String code;
    public final String description;

    public RepositoryEntry(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }
}
