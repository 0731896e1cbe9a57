/*
 * Validates strings by length against inclusive minimum and maximum bounds.
 */
package unnamed;

public class LengthValidator implements Validator {

    public short minLength;
    public short maxLength;

    public LengthValidator(short minLength, short maxLength){
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean check(String s) {
        // Null fails; with bounds 2 and 5, "abc" passes and "abcdef" fails.
        return (s != null && s.length() >= minLength && s.length() <= maxLength);
    }
}
