/*
 * List adapter that shows each item's string as a square button, 48 scaled by density on each
 * side. One enabled flag drives both how the buttons look and whether the list reports its rows as
 * enabled. setItemsEnabled changes the flag, and it takes effect when rows are next drawn.
 */
package unnamed;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;

public class HoloButtonListAdapter extends BaseListAdapter {

    public boolean enabled;
    public Context context2;

    public HoloButtonListAdapter(Context c) {
        super(c);
        context2 = c;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoloButton it = null;
        // New buttons are made with the holo style and are neither clickable nor focusable, so the
        // list row takes the clicks. Reused views keep that setup.
        if (convertView == null) {
            Context context = new ContextThemeWrapper(context2, StyleIds.holoStyle);
            it=new HoloButton(context);
            it.setLayoutParams(new AbsListView.LayoutParams((int)(48* AbstractBaseApplication.density),(int)(48* AbstractBaseApplication.density)));
            it.setTextSize(13);
            it.setClickable(false);
            it.setFocusable(false);
        } else {
            it = (HoloButton) convertView;
        }
        String t = (String)getItem(position);
        // Set on every call, because a reused button may carry an older enabled state.
        if(!enabled) {
            it.setEnabled(false);
        } else{
            it.setEnabled(true);
        }
        it.setText(t);
        return it;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled ? true : false;
    }

    public void setItemsEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
