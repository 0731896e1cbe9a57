/*
 * Builds ParamObject instances from value lists; create can fail with any of the declared
 * reflection exceptions.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public interface ParamFactory {

    String getName();

    ParamObject create(List<?> values) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    int getCount();

}
