/*
 * Pairs a name with a TimedLabel payload; only the name has a getter.
 */
package unnamed;

public class ProviderQuery {
	public String name ;
	public TimedLabel payload ;

	public ProviderQuery(String name, TimedLabel payload) {
		super();
		this.name = name;
		this.payload = payload;
	}
	public String getName() {
		return name;
	}
}
