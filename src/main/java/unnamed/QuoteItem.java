/*
 * A mutable holder of a title, subtitle, enabled flag, count and price. Only price and the enabled
 * flag have getters, but all fields are public and can be read directly.
 */
package unnamed;

public class QuoteItem
{
  public String title;
  public String subtitle;
  public boolean enabled;
  public int count;
  public double price;

  public double getPrice()
  {
    return price;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setTitle(String paramString)
  {
    title = paramString;
  }

  public void setEnabled(boolean paramBoolean) {
    enabled = paramBoolean;
  }

  public void setSubtitle(String paramString) {
    subtitle = paramString;
  }

  public void setCount(int paramInt) {
    count = paramInt;
  }

  public void setPrice(double paramDouble) {
    price = paramDouble;
  }
}
