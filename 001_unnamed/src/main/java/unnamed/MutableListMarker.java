package unnamed;

/**
 * Kotlin's marker of mutable lists (kotlin.jvm.internal.markers.KMutableList of the served
 * kotlin-stdlib), under the name that the Kotlin-compiled lists implement.
 */
public interface MutableListMarker extends kotlin.jvm.internal.markers.KMutableList {
}
