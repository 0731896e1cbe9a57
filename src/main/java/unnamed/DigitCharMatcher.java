package unnamed;

/** Matches characters for which Character.isDigit is true. */
public class DigitCharMatcher extends CharFilter {

  /**
   * Accepts Unicode digits from any script, not only ASCII 0 to 9.
   */
  @Override
  public boolean matches(char ch) {
    return Character.isDigit(ch);
  }
}
