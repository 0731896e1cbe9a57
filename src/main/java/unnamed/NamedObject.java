/*
 * Abstract base that stores a public, mutable name given at construction.
 */
package unnamed;

public abstract class NamedObject {
    
    public NamedObject(String n) {
        this.name = n;
    }
    
    public String name;
}
