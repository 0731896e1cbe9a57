/*
 * Abstract base that pairs an Android activity with a trading session, leaving view binding, setup
 * and refresh to subclasses.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public abstract class ActivityController {
    public BaseTradingSession app;
    public Activity activity;
    public static View sharedView;

    public abstract void bindViews();
    public abstract void initialize();

    public abstract void refresh();


    public ActivityController(Activity activity, BaseTradingSession baseTradingSession){
        this.app=baseTradingSession;
        this.activity=activity;
        // This runs before any subclass field initializers, so an initialize override must not
        // rely on fields the subclass initializes itself.
        initialize();
    }
}
