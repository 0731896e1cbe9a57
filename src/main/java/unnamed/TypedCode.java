/*
 * Base for types carrying a single one-byte code, set at construction and left mutable.
 */
package unnamed;

public abstract class TypedCode {

    public byte code;

    public TypedCode(byte code) {
        this.code = code;
    }
}
