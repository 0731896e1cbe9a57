/*
 * Adds immutable short and long names to a ProviderDto identified by a code. The one-argument
 * constructor leaves both names null.
 */
package unnamed;

public class DualNameItem extends ProviderDto {

    public final String shortName;
    public final String longName;

    public DualNameItem(String code) {
        this(code, null, null);
    }
    
    public DualNameItem(String code, String shortName, String longName) {
        super(code);
        this.shortName = shortName;
        this.longName = longName;
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }
}
