/*
 * Converts a long amount between two DurationUnit values by calling convert on the target unit's
 * b() with the source unit's b(). Methods a and b do the same, after null checks on both units.
 */
package unnamed;

import kotlin.time.DurationUnit;

public abstract class DurationUnitKt {
   public static final long a(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
      Preconditions.checkParameterNotNull(sourceUnit, "sourceUnit");
      Preconditions.checkParameterNotNull(targetUnit, "targetUnit");
      return targetUnit.b().convert(value, sourceUnit.b());
   }

   public static final long b(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
      Preconditions.checkParameterNotNull(sourceUnit, "sourceUnit");
      Preconditions.checkParameterNotNull(targetUnit, "targetUnit");
      return targetUnit.b().convert(value, sourceUnit.b());
   }
}
