package unnamed;

public abstract class CharUtils extends CharUtilsBase {
	/**
	 * Compares two characters, optionally ignoring case.
	 *
	 * @param char1   the first character
	 * @param char2   the second character
	 * @param ignoreCase  whether the comparison ignores case
	 * @return   true if the characters match
	 */
	public static final boolean charsMatch(char char1, char char2, boolean ignoreCase) {
		// Identical characters match even when ignoreCase is false.
		if (char1 == char2) {
			return true;
		}
		if (ignoreCase) { // check for upper-to-lowercase versions
			char upperChar1 = Character.toUpperCase(char1);
			char upperChar2 = Character.toUpperCase(char2);
			if (upperChar1 == upperChar2) {
				return true;
			}
			// Also matches characters whose uppercase forms differ but whose lowercase forms
			// agree.
			return (Character.toLowerCase(upperChar1) == Character.toLowerCase(upperChar2));
		}
		return false;
	}
}
