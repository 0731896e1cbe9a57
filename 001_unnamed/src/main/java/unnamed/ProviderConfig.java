package unnamed;

/**
 * Adds nothing to BaseFunction and serves only as a distinct type.
 */
public interface ProviderConfig extends BaseFunction {

}
