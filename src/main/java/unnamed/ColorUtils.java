package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that pick colors distinguishable from the base color and from colors already in
 * use.
 */
public abstract class ColorUtils {

   /**
    * Picks the color to use for the given rgb value. The color is replaced by the
    * least used locked color from the config when it contrasts too little with the
    * base color or resembles a color already in use.
    *
    * @param rgb                   color to quantize
    * @param lockedColors          further colors already in use
    * @param cachedQuantizedColors colors quantized before
    * @return the picked color
    */

   public static SeriesColor quantizeColor(int rgb, List<Integer> lockedColors, Set<Integer> cachedQuantizedColors) {

      // Only the low 24 bits are used; alpha is ignored.
      int[] c = splitRgb(rgb);
      CountedColor colorTofind = new CountedColor(c[0], c[1], c[2]);

      List<CountedColor> lockedColorsList = new ArrayList<>();

      // The config's locked colors are the candidates a rejected color may be replaced with.
      List<Integer> configLockedColors = AppGlobals.getConfig().getPoints();

      if (configLockedColors != null) {

         for (int i = 0; i < configLockedColors.size(); i++) {

            int[] lockedColor = splitRgb(configLockedColors.get(i));
            lockedColorsList.add(new CountedColor(lockedColor[0], lockedColor[1], lockedColor[2]));
         }
      }
      // base color from the config, used for the contrast check
      int[] foreGroundC = splitRgb(AppGlobals.getConfig().getBackgroundColor());
      SeriesColor colorA = new SeriesColor(foreGroundC[0], foreGroundC[1], foreGroundC[2]);


      // This list is local, so the selection that pickColor appends never reaches
      // cachedQuantizedColors. The caller must cache the result itself.
      List<CountedColor> colorList = new ArrayList<CountedColor>();

      for (int cachedColor : cachedQuantizedColors) {
         int[] quantised = splitRgb(cachedColor);
         CountedColor cachedCountedColor = new CountedColor(quantised[0], quantised[1], quantised[2]);
         colorList.add(cachedCountedColor);
      }

      for (int i = 0; i < lockedColors.size(); i++) {

         int[] lockedColor = splitRgb(lockedColors.get(i));
         CountedColor lockedCountedColor = new CountedColor(lockedColor[0], lockedColor[1], lockedColor[2]);
         colorList.add(lockedCountedColor);
      }


      SeriesColor quantizedColor = pickColor(colorTofind,
        colorList,
        lockedColorsList, colorA);

      return quantizedColor;
   }


   /**
    * Example: 0x336699 gives {51, 102, 153}.
    */
   public static int[] splitRgb(int rgb) {
      int[] c = new int[3];
      c[0] = (rgb >> 16) & 0xFF;
      c[1] = (rgb >> 8) & 0xFF;
      c[2] = (rgb) & 0xFF;
      return c;
   }

   public static SeriesColor pickColor(
     CountedColor toFind,
     List<CountedColor> colorMap,
     List<CountedColor> lockedColors,
     SeriesColor colorA) {

      List<CountedColor> possibleColors = new ArrayList<CountedColor>();
      // the locked colors are the candidates for a replacement
      for (CountedColor locked : lockedColors) {
         // Candidates are clones, so usage counts are rebuilt on each call and never persist in
         // the config.
         possibleColors.add(locked.clone());
      }
      for (CountedColor possibleColor : colorMap) {
         // Since every colorDistance term is at least 2 for any channel difference, the 0.15 limit
         // only matches identical RGB values.
         markSimilar(possibleColors, possibleColor);
      }

      CountedColor selectedColor = toFind.clone();

      // replace the color by the least used candidate if it contrasts too little
      // with the base color or resembles a color already in use
      if (!toFind.isFixed() && (
        (contrastRatio(toFind, colorA) <= 2)
          || (
          containsSimilar(colorMap, toFind)
        )
      )) {

         // Ascending by count, so index 0 is the least used candidate.
         if (!possibleColors.isEmpty()) {
            Collections.sort(possibleColors);
            CountedColor similar = possibleColors.get(0);
            similar.increment();
            selectedColor = similar.clone();
         }
      }
      // Appended so that later picks against the same list see this choice.
      colorMap.add(selectedColor);
      return selectedColor;
   }

   /**
    * Calculates contrast ratio between the given {@code colorA} and
    * {@code colorB}
    *
    * @param colorA color A
    * @param colorB color B
    * @return contrast ratio
    */
   public static double contrastRatio(SeriesColor colorA, SeriesColor colorB) {
      // Ranges from 1 to 21. For example, white against black gives 1.05 / 0.05 = 21.
      double relativeLuminanceA = relativeLuminance(colorA) + 0.05f;
      double relativeLuminanceB = relativeLuminance(colorB) + 0.05f;
      double contrast = (relativeLuminanceA > relativeLuminanceB) ? (relativeLuminanceA / relativeLuminanceB) : (relativeLuminanceB / relativeLuminanceA);
      return contrast;
   }

   /**
    * Checks if the list already contains a counted color which is close to
    * the given one, by distance or by contrast ratio.
    *
    * @param colors colors to search
    * @param other  color to compare with
    * @return true if a similar color is found
    */
   public static boolean containsSimilar(List<CountedColor> colors, CountedColor other) {
      for (CountedColor color : colors) {
         if (colorDistance(color, other) <= 0.15) {
            return true;
         }
         if (contrastRatio(color, other) <= 2) {
            return true;
         }
      }
      return false;
   }

   public static void markSimilar(List<CountedColor> colors, CountedColor other) {
      for (CountedColor color : colors) {
         if (colorDistance(color, other) <= 0.15) {
            color.increment();
         }
      }
   }

   public static double relativeLuminance(SeriesColor color) {
      double redLum = (double) color.getRed() / 255.0;
      double greenLum = (double) color.getGreen() / 255.0;
      double blueLum = (double) color.getBlue() / 255.0;
      redLum = linearizeChannel(redLum);
      greenLum = linearizeChannel(greenLum);
      blueLum = linearizeChannel(blueLum);
      // according to ITU-R BT.709
      double standardLuminance = ((0.2126 * redLum) + (0.7152 * greenLum) + (0.0722 * blueLum));
      return standardLuminance;
   }

   /**
    * sRGB to linear. For example, 0.5 gives ((0.5 + 0.055) / 1.055)^2.4, which is about 0.214.
    */
   public static double linearizeChannel(final double value) {
      double returnValue;
      if (value <= 0.03928f) {
         returnValue = value / 12.92f;
      } else {
         returnValue = Math.pow((value + 0.055f) / 1.055f, 2.4f);
      }
      return returnValue;
   }

   // weighted distance between two RGB colors
   public static double colorDistance(SeriesColor colorA, SeriesColor colorB) {
      // the average of the red channels weights the red and blue differences
      long rAvg = (colorA.getRed() + colorB.getRed()) / 2;
      // The shifts by 8 divide by 256. For example, black against white gives terms 162308, 260100
      // and 162562, for a distance of about 765.
      long deltaR = colorA.getRed() - colorB.getRed();
      long deltaG = colorA.getGreen() - colorB.getGreen();
      long deltaB = colorA.getBlue() - colorB.getBlue();
      long redTerm = (((512 + rAvg) * deltaR * deltaR) >> 8);
      long greenTerm = 4 * (deltaG * deltaG);
      long blueTerm = (((767 - rAvg) * deltaB * deltaB) >> 8);
      double distance = Math.sqrt(redTerm + greenTerm + blueTerm);
      return distance;
   }


   /**
    * Color that counts how often it was picked; a fixed color is never replaced.
    */
   public static class CountedColor extends SeriesColor implements Comparable<CountedColor> {

      public boolean fixed = false;
      /**
       * Starts at 0. clone copies both count and fixed.
       */
      public int count;

      public CountedColor(int red, int green, int blue) {
         super(red, green, blue);
      }

      public CountedColor(int red, int green, int blue, int alpha, boolean fixed) {
         super(red, green, blue, alpha);
         this.fixed = fixed;
      }

      @Override
      public int compareTo(CountedColor other) {
         return compareCount(other);
      }

      public int compareCount(CountedColor other) {
         return Integer.compare(this.count, other.count);
      }

      public void increment() {
         count++;
      }

      public boolean isFixed() {
         return fixed;
      }


      @Override
      public CountedColor clone() {
         CountedColor clone = new CountedColor(this.getRed(),
           this.getGreen(),
           this.getBlue(),
           this.getAlpha(),
           this.fixed);
         clone.count = this.count;
         return clone;
      }

      @Override
      public String toString() {
         String string = this.getClass().getName() + "[r=" + this.getRed() + ",g=" + this.getGreen() + ",b=" + this.getBlue() + ",a=" + this.getAlpha()
           + ",cnt=" + this.count + ",fixed=" + this.isFixed() + "]";
         return string;
      }
   }
}
