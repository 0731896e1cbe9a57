package unnamed;

import kotlin.Function;

/**
 * Adds nothing to kotlin.Function and serves only as a distinct type.
 */
public interface ProviderConfig extends Function {

}
