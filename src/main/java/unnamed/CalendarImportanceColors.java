/*
 * Holds the colours of a calendar's importance levels, plus the selected, hover and default
 * colours, as ARGB ints. Each colour has a getter, a setter and a getter that returns it as text
 * through ArgbColorUtils. An instance starts with these defaults, and any setter replaces one
 * colour for that instance only.
 */
package unnamed;

import android.graphics.Color;

public class CalendarImportanceColors {

  /**
   * Parsed once per instance from eight hex digits that begin with the FF alpha byte.
   */
  public int blueColor = ArgbColorUtils.parseColor("FF0D0D96");
  public int greenColor = ArgbColorUtils.parseColor("FF45CF45");
  public int redColor = ArgbColorUtils.parseColor("FFAC2323");
  /**
   * All three start as opaque white.
   */
  public int selectedColor = Color.WHITE;
  public int hoverColor = Color.WHITE;
  public int defaultColor = Color.WHITE;

  public int getRedColor() {
    return redColor;
  }

  /**
   * Builds the string from the int each time it is called, so it also shows any colour set later.
   */
  public String getRedColorString() {
    return ArgbColorUtils.toColorString(redColor);
  }

  public int getHoverColor() {
    return hoverColor;
  }

  public String getHoverColorString() {
    return ArgbColorUtils.toColorString(hoverColor);
  }

  public int getGreenColor() {
    return greenColor;
  }

  public String getGreenColorString() {
    return ArgbColorUtils.toColorString(greenColor);
  }

  public int getSelectedColor() {
    return selectedColor;
  }

  public String getSelectedColorString() {
    return ArgbColorUtils.toColorString(selectedColor);
  }

  public int getBlueColor() {
    return blueColor;
  }

  public String getBlueColorString() {
    return ArgbColorUtils.toColorString(blueColor);
  }

  public int getDefaultColor() {
    return defaultColor;
  }

  public String getDefaultColorString() {
    return ArgbColorUtils.toColorString(defaultColor);
  }

  public void setRedColor(int redColor) {
    this.redColor = redColor;
  }

  public void setHoverColor(int hoverColor) {
    this.hoverColor = hoverColor;
  }

  public void setGreenColor(int greenColor) {
    this.greenColor = greenColor;
  }

  public void setSelectedColor(int selectedColor) {
    this.selectedColor = selectedColor;
  }

  public void setBlueColor(int blueColor) {
    this.blueColor = blueColor;
  }

  public void setDefaultColor(int defaultColor) {
    this.defaultColor = defaultColor;
  }
}
