/*
 * A Domain of strings that throws IllegalArgumentException on any null value, checked after the
 * superclass has received the array.
 */
package unnamed;

public class StringDomain extends Domain {

	public StringDomain(String[] domainValues) {
		super(domainValues);
		for(String s : domainValues) {
			if(s == null)
					throw new IllegalArgumentException("Incorect domain set values");
		}
	}

	@Override
	public Class getElementClass() {
		return String.class;
	}
}
