/*
 * Joins a raw java.util.List with Kotlin's KMappedMarker marker interface and adds no members.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.markers.KMappedMarker;

public interface ItemList4 extends List,KMappedMarker{

}
