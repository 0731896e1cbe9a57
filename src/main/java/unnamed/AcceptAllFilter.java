/*
 * A series filter whose matches check accepts every name, even null.
 */
package unnamed;

public class AcceptAllFilter extends SeriesFilter {
    public AcceptAllFilter(String str) {
        super(str);
    }

    @Override
    public boolean matches(String name) {
        return true;
    }
}
