package unnamed;

/**
 * Gives a pushed story's id and its text.
 */
public interface QuoteColumnSource {

	public int getStoryId();

	public String getStoryText();
}
