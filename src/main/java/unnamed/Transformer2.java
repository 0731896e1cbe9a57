package unnamed;

/**
 * Untyped transform, so callers must cast the result themselves.
 */
public interface Transformer2 {

    /**
     * Transforms the input object.

     * @param input  the object to be transformed
     * @return the transformed object
     */
     Object apply(Object input);
}
