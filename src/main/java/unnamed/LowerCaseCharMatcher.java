/*
 * CharFilter that accepts exactly the characters Character.isLowerCase reports as lower case.
 */
package unnamed;

public class LowerCaseCharMatcher extends CharFilter {
   @Override
   public boolean matches(char c) {
      return Character.isLowerCase(c);
   }
}
