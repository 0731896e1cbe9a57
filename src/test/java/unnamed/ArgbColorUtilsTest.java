/*
 * Checks how ArgbColorUtils parses and writes hex colours, shifts brightness, replaces alpha and
 * judges darkness, with every colour written as a 0xAARRGGBB int.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArgbColorUtilsTest {

    @Test
    public void sixDigitHexIsOpaqueAndEightDigitHexKeepsItsAlpha() {
        assertEquals(0xFF6E6E6E, ArgbColorUtils.parseColor("6E6E6E"));
        assertEquals(0xFF6E6E6E, ArgbColorUtils.parseHex("#6e6e6e"));
        assertEquals(0x806E6E6E, ArgbColorUtils.parseColor("806E6E6E"));
    }

    @Test
    public void writtenHexReadsBackToTheSameColor() {
        // The list includes alpha 0x80 and 0x00, so toHex must write eight digits for any colour
        // that is not opaque while writing six for an opaque one.
        for (int color : new int[] {0xFF000000, 0xFF123456, 0x80ABCDEF, 0x00FFFFFF}) {
            assertEquals(color, ArgbColorUtils.parseColor(ArgbColorUtils.toHex(color)));
        }
        assertEquals("6E6E6E", ArgbColorUtils.toHex(0xFF6E6E6E));
        assertEquals("#6E6E6E", ArgbColorUtils.toCssColor(0x806E6E6E));
    }

    @Test
    public void brightnessStaysInRangeAndKeepsAlpha() {
        // The shift is added to each channel and clamped: 0x6E + 20 = 0x82; with 60, 0xF0 clamps
        // at 0xFF, 0x10 becomes 0x4C and 0x00 becomes 0x3C; with -60, 0x10 clamps at 0.
        assertEquals(0xFF828282, ArgbColorUtils.adjustBrightness(0xFF6E6E6E, 20));
        assertEquals(0x80FF4C3C, ArgbColorUtils.adjustBrightness(0x80F01000, 60));
        assertEquals(0xFF000000, ArgbColorUtils.adjustBrightness(0xFF101010, -60));
    }

    @Test
    public void alphaIsReplaced() {
        // 150 is 0x96, which replaces the alpha byte and leaves the RGB as it was.
        assertEquals(0x96123456, ArgbColorUtils.withAlpha(0xFF123456, 150));
        assertEquals(ArgbColorUtils.withAlpha(0x12345678, 7), ArgbColorUtils.applyAlpha(0x12345678, 7));
    }

    @Test
    public void darkMeansLowLuminance() {
        assertTrue(ArgbColorUtils.isDark(0xFF141414));
        assertFalse(ArgbColorUtils.isDarkColor(0xFFEEEEEE));
    }
}
