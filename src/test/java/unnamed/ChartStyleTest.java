/*
 * Builds ChartStyle skins and ColorTheme objects and checks which colour each accessor returns. It
 * covers the six-colour constructor, the darkness test, the list colours held in getSizeConfig,
 * and the hex text a widget style gives back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChartStyleTest {

    /** The built-in dark skin: background, text, odd row, even row, list text, secondary text. */
    private static ChartStyle blackSkin() {
        // The colours are all distinct, so each accessor's assertion shows which constructor
        // position it reads.
        return new ChartStyle("Black", "Dark", 0xFF0E0E0E, 0xFFFFFFFF, 0xFF141414, 0xFF171717, 0xFFEEEEEE,
                0xFFAAAAAA);
    }

    @Test
    public void skinColoursAreReadBackUnderTheirNames() {
        ChartStyle skin = blackSkin();
        assertEquals(0xFF0E0E0E, skin.getBackgroundColor());
        assertEquals(0xFFFFFFFF, skin.getTextColor());
        // getSizeConfigA returns the fifth constructor colour, B the third, H the fourth and F the
        // sixth.
        assertEquals(0xFFEEEEEE, skin.getSizeConfigA());
        assertEquals(0xFF141414, skin.getSizeConfigB());
        assertEquals(0xFF171717, skin.getSizeConfigH());
        assertEquals(0xFFAAAAAA, skin.getSizeConfigF());
    }

    @Test
    public void darknessFollowsTheBackground() {
        assertTrue(blackSkin().isDark());
        // This skin has a light background, and its four other colours are left at 0.
        ChartStyle light = new ChartStyle("White", "Light", 0xFFF5F5F5, 0xFF000000, 0, 0, 0, 0);
        assertFalse(light.isDark());
    }

    @Test
    public void parsedListColoursFeedTheSkinAccessors() {
        ChartStyle skin = new ChartStyle();
        skin.getSizeConfig().setSeparatorColor(0xFF333333);
        skin.getSizeConfig().setNormalFontColor(0xFFDDDDDD);
        assertEquals(0xFF333333, skin.getSizeConfigD());
        // The font colour 0xFFDDDDDD comes back as text without its alpha byte: "DDDDDD".
        assertEquals("DDDDDD", skin.getSizeConfigAText());
    }

    @Test
    public void widgetStyleColoursAreWrittenAsConfigHex() {
        ColorTheme widget = new ColorTheme();
        widget.setForeColor(0xFF123456);
        widget.setOddBackColor(0x80FFFFFF);
        assertEquals("123456", widget.getForeColor());
        // The odd background colour, parsed back with ArgbColorUtils, keeps its 0x80 alpha, while
        // the fore colour text shows only six hex digits.
        assertEquals(0x80FFFFFF, ArgbColorUtils.parseColor(widget.getOddBackColor()));
    }
}
