package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Provides access to services required by screens.
 */
public interface ScreenHost extends ThemeHost{

	public Activity getActivity();

	public Context getContext();
	
	public CalendarSettings getNavigator();
	
	public void refresh();

    public void runOnUi(Runnable action);

}
