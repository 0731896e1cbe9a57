/*
 * Checks that revertAdjustment undoes applyAdjustment on 200.0 with arguments 1 and 5f, for both
 * the "+" and "-" signs, to within 1e-4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdjustmentTest {

    @Test
    public void revertingAPercentageAdjustmentGivesBackTheOriginalValue() {
        assertEquals(200.0, Adjustment.revertAdjustment(Adjustment.applyAdjustment(200.0, 1, 5f, "+"), 1, 5f, "+"), 1e-4);
        assertEquals(200.0, Adjustment.revertAdjustment(Adjustment.applyAdjustment(200.0, 1, 5f, "-"), 1, 5f, "-"), 1e-4);
    }
}
