/*
 * A TypeList built from a varargs list of Class objects, passed unchanged to the superclass.
 */
package unnamed;

public class ClassChain extends TypeList {
    public ClassChain(Class...types) {
        super(types);
    }
}
