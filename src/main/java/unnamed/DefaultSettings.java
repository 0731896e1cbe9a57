/*
 * Adds nothing to BaseValueRecord and serves only as a distinct type.
 */
package unnamed;

public class DefaultSettings extends BaseValueRecord {

}
