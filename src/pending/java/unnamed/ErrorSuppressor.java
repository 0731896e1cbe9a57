/*
 * ChildJob variant whose shouldRetry returns false for every throwable cause.
 */
package unnamed;

public final class ErrorSuppressor extends ChildJob
{
  public ErrorSuppressor(JobParent parent)
  {
    super(parent);
  }
  
  @Override
  public boolean shouldRetry(Throwable cause)
  {
    return false;
  }
}
