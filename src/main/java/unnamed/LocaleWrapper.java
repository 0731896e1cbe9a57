package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Wraps contexts so that their resources resolve in the app's language. The language set by
 * setLanguage is the one that wrap(Context) applies; without one the context is returned as is.
 */
public class LocaleWrapper {
    public static volatile String language;

    public static void setLanguage(String languageCode) {
        language = languageCode;
    }

    public static Context wrap(Context context) {
        return wrap(context, language);
    }

    public static Context wrap(Context context, String languageCode) {
        if (context == null || languageCode == null || languageCode.length() == 0) {
            return context;
        }
        return wrap(context, new Locale(languageCode));
    }

    public static Context wrap(Context context, Locale locale) {
        if (context == null || locale == null) {
            return context;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static Context wrapContext(Context context, String languageCode) {
        return wrap(context, languageCode);
    }

    /**
     * Applies the locale to the resources of the given context in place.
     */
    public static void applyLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
