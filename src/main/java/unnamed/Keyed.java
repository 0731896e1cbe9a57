package unnamed;

/**
 * A field of a Soldanor table, known by its field name on the wire.
 */
public interface Keyed {
	String getField();
}
