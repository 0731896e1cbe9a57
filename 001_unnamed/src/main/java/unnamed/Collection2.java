package unnamed;

/**
 * Kotlin's marker of read-only collections (kotlin.jvm.internal.markers.KMappedMarker of the served
 * kotlin-stdlib), under the name that the Kotlin-compiled collections implement.
 */
public interface Collection2 extends kotlin.jvm.internal.markers.KMappedMarker {
}
