/*
 * A character filter that accepts only characters Character.isUpperCase reports as upper case.
 */
package unnamed;

public class UpperCaseMatcher extends CharFilter {
    @Override
    public boolean matches(char c) {
        return Character.isUpperCase(c);
    }
}
