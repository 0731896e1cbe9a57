package unnamed;

/**
 * Function of one argument: invoke takes a0 and returns the result.
 */
public interface ValueFunction extends BaseFunction {

    public Object invoke(Object a0);

}
