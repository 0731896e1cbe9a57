/*
 * Static map helpers, each passing its arguments unchanged to one static method of
 * kotlin.collections.a or MapFactory and returning that result with no work of its own.
 */
package unnamed;

import java.util.Map;

import kotlin.Pair;

public abstract class MapUtilsKt extends MapSupport {

    public static Map emptyMap() {
        return kotlin.collections.a.h();
    }

    public static Object getValue(Map map, Object key) {
        return kotlin.collections.a.i(map, key);
    }

    public static Map mapOf(Pair... pairs) {
        return kotlin.collections.a.j(pairs);
    }

    public static Map plus(Map map, Pair pair) {
        return kotlin.collections.a.l(map, pair);
    }

    public static Map toMap(Iterable toMap) {
        return kotlin.collections.a.o(toMap);
    }

    public static Map toMap(Map toMap) {
        return kotlin.collections.a.q(toMap);
    }

    public static Map toSortedMap(Map toSortedMap) {
        return kotlin.collections.a.s(toSortedMap);
    }

    /**
     * This method and the three below delegate to MapFactory instead of kotlin.collections.a.
     */
    public static Map toUnmodifiableMap(Map unmodifiableMap) {
        return MapFactory.b(unmodifiableMap);
    }

    public static Map createMap() {
        return MapFactory.c();
    }

    public static Map buildMap(int capacity) {
        return MapFactory.d(capacity);
    }

    public static int mapCapacity(int expectedSize) {
        return MapFactory.e(expectedSize);
    }
}
