package unnamed;

/**
 * The Kotlin function type (kotlin.Function of the served kotlin-stdlib), under the name that the
 * Kotlin-compiled function interfaces extend.
 */
public interface BaseFunction<R> extends kotlin.Function<R> {
}
