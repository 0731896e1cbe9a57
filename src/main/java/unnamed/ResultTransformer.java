/*
 * Declares one step that takes a decoded resource and its load options and returns a decoded
 * resource.
 */
package unnamed;

public interface ResultTransformer {
    DecodedResource transform(DecodedResource decoded, LoadOptions loadOptions);
}
