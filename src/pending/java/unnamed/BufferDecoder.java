/*
 * Turns a decoded ChartAnimation into a ByteArrayResource of its buffer's bytes; any other content
 * fails the cast.
 */
package unnamed;

public class BufferDecoder implements ResultTransformer {
    @Override
    public DecodedResource transform(DecodedResource decodedResource, LoadOptions loadOptions) {
        return new ByteArrayResource(BufferUtils.toBytes(((ChartAnimation) decodedResource.get()).getBuffer()));
    }
}
