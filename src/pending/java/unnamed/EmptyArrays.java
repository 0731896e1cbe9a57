package unnamed;

/**
 * Shared immutable empty arrays.
 */
public abstract class EmptyArrays {

    /** 空 Context2 数组 */
    public static final Context2[] EMPTY = {};

}
