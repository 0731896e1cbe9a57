/*
 * Single-method contract that collects from an Emitter with a Context and returns an Object.
 */
package unnamed;

public interface CollectorFunction {
    Object collect(Emitter emitter, Context context);
}
