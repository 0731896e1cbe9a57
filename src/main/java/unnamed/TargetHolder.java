/*
 * A mutable holder for a single QuoteDto, which is null until set.
 */
package unnamed;

public class TargetHolder {
  public QuoteDto target;

  public QuoteDto getTarget() {
    return target;
  }

  public void setTarget(QuoteDto target) {
    this.target = target;
  }
}
