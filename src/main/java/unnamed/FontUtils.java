package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

public abstract class FontUtils {

	public static Typeface defaultTypeface = AppGlobals.getAltTypeface();
	public static String fontFamilyName = "roboto";
	public static int defaultFontSize = 12;
	public static Map systemFontMap;


	/**
	 * Registration is lazy. If the reflection fails the field stays null, an empty map is returned,
	 * and every later call tries again.
	 */
	public static Map getSystemFontMap(){

		if ( systemFontMap == null ) {
			FontUtils.registerFontFamily();
		}
		
		return systemFontMap != null ? systemFontMap : Collections.emptyMap();
		
	}


	/**
	 * Registers the default typeface under the font family name in the
	 * system font map, accessed through reflection.
	 */
	public static void registerFontFamily() {

		try {
			Typeface defaultFont = Typeface.create( Typeface.DEFAULT, Typeface.NORMAL );
			// Reads a private Typeface field by reflection. Any failure is printed and leaves the
			// family unregistered.
			Field sSystemFontMap = Typeface.class.getDeclaredField( "sSystemFontMap" );
			sSystemFontMap.setAccessible( true );
			systemFontMap = (Map) sSystemFontMap.get( defaultFont );
			systemFontMap.put( FontUtils.fontFamilyName, defaultTypeface );
		} catch ( Exception exception ) {
			exception.printStackTrace();
		}
	}

}
