package unnamed;

/**
 * Maps an object to another form.
 */
public abstract class AbstractMapper {
    /**
     * Transforms the given object.
     *
     * @param mapTo
     *            the object to transform
     * @return the transformed object
     */
    abstract public Object transform(Object mapTo);

    /**
     * Identity-based text that ignores any state a subclass holds, so two equal mappers still
     * print differently.
     */
    @Override
    public String toString() {
        return ObjectUtils.simpleClassName(this) + "@" + ObjectUtils.identityHex(this);
    }
}
