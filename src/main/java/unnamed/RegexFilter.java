/*
 * A DomainRange of strings that contains a value only when the whole string matches the pattern,
 * ignoring case.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFilter extends DomainRange{
	public Pattern pattern;

	/**
	 * An invalid regex throws PatternSyntaxException here.
	 */
	public RegexFilter(String regex) {
		super("", regex, "");
		pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	@Override
	public Class getElementType() {
		return String.class;
	}

	@Override
	public boolean contains(Object prefix) {
		// A non-String argument throws ClassCastException, and null throws NullPointerException
		// from Pattern.matcher.
		return matches2((String) prefix);
	}

	public boolean matches2(String symbol) {
		// matches() requires the whole symbol to match, not just part of it: with the pattern AB,
		// "ab" matches but "ABC" does not.
		Matcher matcher = pattern.matcher(symbol);
		return matcher.matches();
	}
}
