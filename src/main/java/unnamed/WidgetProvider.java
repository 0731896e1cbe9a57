/*
 * Contract for a widget implementation: a prepare step taking a context, plus factories for its
 * dialog, handler and item views, per-index colors, text formatting and a prompt with callback,
 * most keyed by a uid string.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public interface WidgetProvider {
    void prepare(Context context);

    Disposable openDialog(Activity activity, String uid);

    PanelView createHandler(Context context, String uid);

    int[] getColors(int index);

    String formatText(ViewGroup container, String uid, String text, Context context);

    void showPrompt(Activity activity, boolean ack, Runnable callback);

    ViewItem createItemView(ViewGroup container, Context context, String uid);
}
