/*
 * Marker interface adding no members to BaseMarker.
 */
package unnamed;

public interface MessageMarker extends BaseMarker {

}
