/*
 * Array adapter that restyles every row the base class returns, in both the closed view and the
 * dropdown, using the ChartStyle presenter of the theme obtained from the context at construction.
 * Each row gets the style's getDecimals value as background colour. After the theme is applied to
 * its text, the row takes getSizeConfigA as text colour.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ThemedArrayAdapter extends ArrayAdapter {

    public int resourceId;
    public ThemeHost theme;
    
    public ThemedArrayAdapter(Context context, int resource, CharSequence[] caption) {
        super(context, resource, caption);
        this.resourceId = resource;
        this.theme = AppModule.provideTheme(context);
    }

    public int getResourceId() {
        return this.resourceId;
    }

    public ThemedArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.theme = AppModule.provideTheme(context);
    }

    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        ChartStyle style = theme.getPresenter();
        view.setBackgroundColor(style.getDecimals());
        // Dropdown rows are searched for the standard text1 view; when the layout has none, the
        // row keeps only the background colour.
        View textView = view.findViewById(android.R.id.text1);
        if (textView != null) {
            TextView tv = (TextView) textView;
            AppModule.applyTheme(tv, theme);
            tv.setTextColor(style.getSizeConfigA());
        }
        return view;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ChartStyle style = theme.getPresenter();
        view.setBackgroundColor(style.getDecimals());
        // Unlike the dropdown path, the closed view is cast directly to TextView, so the layout
        // resource must have a TextView as its root.
        AppModule.applyTheme((TextView) view, theme);
        ((TextView) view).setTextColor(style.getSizeConfigA());
        return view;
    }
}
