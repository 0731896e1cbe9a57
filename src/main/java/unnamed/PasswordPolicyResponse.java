/*
 * Carries a password policy: length bounds as shorts and four flags for character classes, with
 * getters, setters and a toString that lists all six fields. It holds values only; no method
 * checks a password or that minLength is at most maxLength.
 */
package unnamed;

public class PasswordPolicyResponse {

	public boolean digit;
	public boolean lowerCaseAlpha;
	/**
	 * Shorts cap the bounds at 32767.
	 */
	public short maxLength;
	public short minLength;
	public boolean nonAlphaNumeric;
	public boolean upperCaseAlpha;
	
	/**
	 * Leaves every flag false and both lengths 0 until the setters run.
	 */
	public PasswordPolicyResponse() {

	}

	public short getMaxLength() {
		return maxLength;
	}

	public short getMinLength() {
		return minLength;
	}

	public boolean hasDigit() {
		return digit;
	}

	public boolean isLowerCaseAlpha() {
		return lowerCaseAlpha;
	}

	public boolean hasNonAlphaNumeric() {
		return nonAlphaNumeric;
	}
	
	public boolean isUpperCaseAlpha() {
		return upperCaseAlpha;
	}

	public void setDigit(boolean digit) {
		this.digit = digit;
	}

	public void setLowerCaseAlpha(boolean lowerCaseAlpha) {
		this.lowerCaseAlpha = lowerCaseAlpha;
	}

	public void setMaxLength(short maxLength) {
		this.maxLength = maxLength;
	}

	public void setMinLength(short minLength) {
		this.minLength = minLength;
	}

	public void setNonAlphaNumeric(boolean nonAlphaNumeric) {
		this.nonAlphaNumeric = nonAlphaNumeric;
	}

	public void setUpperCaseAlpha(boolean upperCaseAlpha) {
		this.upperCaseAlpha = upperCaseAlpha;
	}

	@Override
	public String toString() {
		// Fields print as minLength, maxLength, lowerCaseAlpha, upperCaseAlpha, digit,
		// nonAlphaNumeric, for example "PasswordPolicyResponse [minLength=8, maxLength=16,
		// lowerCaseAlpha=true, upperCaseAlpha=false, digit=true, nonAlphaNumeric=false]".
		StringBuilder builder = new StringBuilder();

		builder.append("PasswordPolicyResponse");
		builder.append(" ");
		builder.append("[");
		builder.append("minLength");
		builder.append("=");
		builder.append(minLength);
		builder.append(", ");
		builder.append("maxLength");
		builder.append("=");
		builder.append(maxLength);
		builder.append(", ");
		builder.append("lowerCaseAlpha");
		builder.append("=");
		builder.append(lowerCaseAlpha);		
		builder.append(", ");
		builder.append("upperCaseAlpha");
		builder.append("=");
		builder.append(upperCaseAlpha);
		builder.append(", ");
		builder.append("digit");
		builder.append("=");
		builder.append(digit);
		builder.append(", ");
		builder.append("nonAlphaNumeric");
		builder.append("=");
		builder.append(nonAlphaNumeric);
		builder.append("]");
		
		return builder.toString();
	}
	
}
