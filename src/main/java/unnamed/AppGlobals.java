/*
 * Holds process-wide static state for other classes. init copies the context, its resources,
 * display densities and a ThemeHost into static fields and creates a Handler once; the getters and
 * release then forward to that ThemeHost. init must run before release or any getter, because each
 * of them dereferences appInstance, which starts null.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;

import java.util.Locale;

/**
 * Global initialisation class, provides context for other classes
 */
public abstract class AppGlobals {

    public static float density;
    public static float scaledDensity;
    public static Context context;
    public static ThemeHost appInstance;
    public static String language = Locale.US.getLanguage();


    public static Resources resources;
    public static Handler handler;

    /**
     * Set when the application info carries flag 0x400000 (RTL support)
     */
    public static boolean largeHeap;

    /**
     * Indicates whether the device should be treated as a large screen
     */
    public static boolean largeScreen;

    public static void release() {

        appInstance.invalidateViews();

    }

    public static ThemeHost getAppInstance() {
        return appInstance;
    }

    public static ChartStyle getConfig() {
        return appInstance.getPresenter();
    }

    public static Typeface getTypeface() {
        return appInstance.getTypefaceMedium();
    }

    public static Typeface getAltTypeface() {
        return appInstance.getTypefaceRegular();
    }

    public static void init(Context context, ThemeHost theme) {
        AppGlobals.context = context;
        AppGlobals.resources = context.getResources();
        AppGlobals.density = resources.getDisplayMetrics().density;
        AppGlobals.scaledDensity = resources.getDisplayMetrics().scaledDensity;
        AppGlobals.appInstance = theme;
        // The Handler is created only on the first init, so later calls keep the same one. new
        // Handler() binds to the calling thread's Looper, so that first call needs a thread that
        // has one.
        if (handler == null)
            AppGlobals.handler = new Handler();
        AppGlobals.largeHeap = (context.getApplicationInfo().flags & 0x400000) != 0;
        // Uses the smallest screen side in density-independent pixels. For example, 1080x1920 at
        // density 3.0 gives 1080 / 3 = 360, which is below 552, so largeScreen is false.
        AppGlobals.largeScreen = (float) Math.min(resources.getDisplayMetrics().widthPixels,
                resources.getDisplayMetrics().heightPixels) / density >= 552f;

    }

}
