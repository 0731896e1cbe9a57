package unnamed;

/**
 * Pairs a name with a TimedLabel payload. Both fields stay publicly writable.
 */
public class NamedValue4 {
	public String name ;
	public TimedLabel payload ;

	public NamedValue4(String name, TimedLabel payload) {
		super();
		this.name = name;
		this.payload = payload;
	}
	public String getName() {
		return name;
	}
}
