/*
 * Bit-flag constants with matching tests. Each has method masks its argument with one constant and
 * reports whether that bit is set, so 0x09 passes hasFlagOne and hasFlagEight but not hasFlagTwo.
 * The constants are not final, so reassigning one changes what its test checks.
 */
package unnamed;

public abstract class FlagUtils {
   public static int FLAG_ONE = 0x01;
   public static int FLAG_TWO = 0x02;

   public static int FLAG_EIGHT = 0x08;
   public static int FLAG_SIXTEEN = 0x10;

   public static int FLAG_COMBINED = 0x03;

   public static boolean isNonZero(int x) {
      return x != 0;
   }

   public static boolean hasFlagEight(int x) {
      return (x & FLAG_EIGHT) != 0;
   }

   public static boolean hasFlagOne(int x) {
      return (x & FLAG_ONE) != 0;
   }

   public static boolean hasFlagSixteen(int x) {
      return (x & FLAG_SIXTEEN) != 0;
   }

   public static boolean hasFlagTwo(int x) {
      return (x & FLAG_TWO) != 0;
   }
}
