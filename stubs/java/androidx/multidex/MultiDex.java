// Replacement for androidx.multidex:multidex (not served on Maven Central): on Android 5.0 and later
// the platform loads every dex file of the app itself, which is what the library's install does there
// too, so there is nothing to install.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
