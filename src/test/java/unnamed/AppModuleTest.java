/*
 * Runs under Robolectric with ThemedApp as the application, so AppModule finds the test's
 * ThemeHost through the running app. The test styles a title and a check box and compares their
 * typefaces and text colours with the values ThemedApp hands out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Views take the running app's typeface and the chart style's text colours: titles the medium
 * face, buttons the highlight colour while pressed, and disabled text fades to half alpha.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppModuleTest.ThemedApp.class)
public class AppModuleTest {

    /**
     * Opaque text colour; its disabled form keeps the RGB and halves the alpha, from 0xff to 0x7f,
     * giving 0x7f102030.
     */
    public static final int TEXT = 0xff102030;
    public static final int HIGHLIGHT = 0xffff8800;

    /**
     * ThemeHost for the test: a fixed ChartStyle and two serif typefaces, with the bold one
     * standing as the medium face.
     */
    public static class ThemedApp extends Application implements ThemeHost {
        public final ChartStyle style = new ChartStyle();
        public final Typeface regular = Typeface.create("serif", Typeface.NORMAL);
        public final Typeface medium = Typeface.create("serif", Typeface.BOLD);

        public ThemedApp() {
            // The style gets TEXT through setScale and HIGHLIGHT through setFillColor with fill
            // mode 1; the assertions read them back as the normal and pressed text colours.
            style.setScale(TEXT);
            style.setFillMode(1);
            style.setFillColor(HIGHLIGHT);
        }

        @Override
        public void invalidateViews() {
        }

        @Override
        public Handler getHandler() {
            // A new Handler on the calling thread's looper, created on every call.
            return new Handler();
        }

        @Override
        public ChartStyle getPresenter() {
            return style;
        }

        @Override
        public Typeface getTypefaceRegular() {
            return regular;
        }

        @Override
        public Typeface getTypefaceMedium() {
            return medium;
        }
    }

    @Test
    public void stylesTextFromTheRunningApp() {
        ThemedApp app = (ThemedApp) RuntimeEnvironment.getApplication();
        ThemeHost host = AppModule.getThemeHost(app);
        // getThemeHost returns the application object itself when it implements ThemeHost.
        assertSame(app, host);

        TextView title = new TextView(app);
        AppModule.styleTitle(title, host);
        assertSame(app.medium, title.getTypeface());
        assertEquals(TEXT, title.getCurrentTextColor());

        CheckBox box = new CheckBox(app);
        AppModule.bindTheme(box, host);
        ColorStateList colors = box.getTextColors();
        assertSame(app.regular, box.getTypeface());
        assertEquals(HIGHLIGHT, colors.getColorForState(
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, 0));
        assertEquals(TEXT, colors.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
        assertEquals(0x7f102030, colors.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
    }
}
