package unnamed;

/**
 * Gives a quote column's numeric code and its display name.
 */
public interface QuoteColumnSource {

	public int getColumnCode();

	public String getColumnName();
}
