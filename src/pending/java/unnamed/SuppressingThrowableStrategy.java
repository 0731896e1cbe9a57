/*
 * Attaches one throwable to another as suppressed, choosing at run time between the platform
 * Throwable.addSuppressed and the inherited fallback. The nested AndroidVersion reads the SDK
 * level once by reflection, so no Android class is linked directly. An unreadable or non-positive
 * level is stored as null, and isAtLeastSdk treats null as high enough. addSuppressed checks both
 * arguments for null before choosing a path.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * Uses Throwable.addSuppressed(Throwable) when the Android SDK level is
 * unknown or at least 19. Otherwise, falls back to {@link SuppressionHelper}.
 */
public abstract class SuppressingThrowableStrategy
    extends SuppressionHelper
{

    public static final class AndroidVersion
    {
        public static final AndroidVersion INSTANCE = new AndroidVersion();  
        
        public static final Integer sdkInt;

        static
        {
            Integer tempSdkInt;
            try
            {
                // Any failure here, such as the class being absent off Android, is caught by the
                // Throwable handler and leaves the level unknown.
                Class<?> versionClass = Class.forName( "android.os.Build$VERSION" );
                Field sdkIntField = versionClass.getField( "SDK_INT" );
                Object sdkIntFieldValue = sdkIntField.get( null );

                if ( sdkIntFieldValue instanceof Integer )
                {
                    tempSdkInt = (Integer) sdkIntFieldValue;
                }
                else
                {
                    tempSdkInt = null;
                }
            }
            catch ( final Throwable x )
            {
                tempSdkInt = null;
            }

            if ( null != tempSdkInt && tempSdkInt.intValue() > 0 )
            {
                sdkInt = tempSdkInt;
            }
            else
            {
                sdkInt = null;
            }
        }
    }
           
    private final boolean isAtLeastSdk(
        int minSdk
        )
    {
        Integer sdkInt = AndroidVersion.sdkInt;
        // Example: an unknown level returns true, as on a desktop JVM, while a known level of 16
        // checked against 19 returns false.
        return ( null == sdkInt || sdkInt.intValue() >= minSdk );
    }

    @Override
    public void addSuppressed(
        Throwable cause,
        Throwable exception
        )
    {
        NullChecks.checkNotNull( cause, "cause" );
        NullChecks.checkNotNull( exception, "exception" );

        // try to use default behavior if
        // we are at least Android 4.4, for example
        if ( isAtLeastSdk( 19 ) )
        {
            // Throwable.addSuppressed throws IllegalArgumentException when both arguments are the
            // same object.
            cause.addSuppressed( exception );
            return;
        }
        
        // Reached only when the level is known and below 19.
        super.addSuppressed( cause, exception );
    }

}
