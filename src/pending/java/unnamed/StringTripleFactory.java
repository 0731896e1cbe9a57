/*
 * A static helper that passes three strings, in the same order, to a new DownloadRequestBuilder.
 */
package unnamed;

public abstract class StringTripleFactory {
    public static DownloadRequestBuilder create(
            final String first,
            final String second,
            final String third
    ) {
        return new DownloadRequestBuilder(
                first,
                second,
                third
        );
    }
}
