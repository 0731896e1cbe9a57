package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorUtils2Test {

    @Test
    public void sixDigitHexIsOpaqueAndEightDigitHexKeepsItsAlpha() {
        assertEquals(0xFF6E6E6E, ColorUtils2.parseColor("6E6E6E"));
        assertEquals(0xFF6E6E6E, ColorUtils2.parseHex("#6e6e6e"));
        assertEquals(0x806E6E6E, ColorUtils2.parseColor("806E6E6E"));
    }

    @Test
    public void writtenHexReadsBackToTheSameColor() {
        for (int color : new int[] {0xFF000000, 0xFF123456, 0x80ABCDEF, 0x00FFFFFF}) {
            assertEquals(color, ColorUtils2.parseColor(ColorUtils2.toHex(color)));
        }
        assertEquals("6E6E6E", ColorUtils2.toHex(0xFF6E6E6E));
        assertEquals("#6E6E6E", ColorUtils2.toCssColor(0x806E6E6E));
    }

    @Test
    public void brightnessStaysInRangeAndKeepsAlpha() {
        assertEquals(0xFF828282, ColorUtils2.adjustBrightness(0xFF6E6E6E, 20));
        assertEquals(0x80FF4C3C, ColorUtils2.adjustBrightness(0x80F01000, 60));
        assertEquals(0xFF000000, ColorUtils2.adjustBrightness(0xFF101010, -60));
    }

    @Test
    public void alphaIsReplaced() {
        assertEquals(0x96123456, ColorUtils2.withAlpha(0xFF123456, 150));
        assertEquals(ColorUtils2.withAlpha(0x12345678, 7), ColorUtils2.applyAlpha(0x12345678, 7));
    }

    @Test
    public void darkMeansLowLuminance() {
        assertTrue(ColorUtils2.isDark(0xFF141414));
        assertFalse(ColorUtils2.isDarkColor(0xFFEEEEEE));
    }
}
