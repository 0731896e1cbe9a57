/*
 * Appends one value to an Appendable. A given transform's result is appended. Otherwise a
 * Character goes in as a single char, any other non-text object through String.valueOf, and a
 * CharSequence or null value is passed straight through.
 */
package unnamed;

import java.io.IOException;

public abstract class AppendableUtils {
	public static  void appendElement(  Appendable appendable,   Object value,  ValueFunction transform) throws IOException {
		NullChecks.checkNotNullParameter(appendable, "<this>");
		if (transform != null) {
			appendable.append((CharSequence) transform.invoke(value));
		} else if (value != null && !(value instanceof CharSequence)) {
			if (value instanceof Character) {
				appendable.append(((Character) value).charValue());
			} else {
				appendable.append((CharSequence) String.valueOf(value));
			}
		} else {
			appendable.append((CharSequence) value);
		}

	}
}
