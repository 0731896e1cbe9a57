package unnamed;

import kotlin.Function;

/** simple invocable interface that takes 3 arguments */
public interface ThreeArgInvocable extends Function {
  /**
   * Receives the target object plus two arguments, three values in all.
   */
  public Object invoke(Object thisOb, Object arg1, Object arg2);
}
