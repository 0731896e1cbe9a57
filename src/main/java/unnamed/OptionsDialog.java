/*
 * Dialog that assembles its own view each time it starts: an optional title with a divider, a
 * caller-supplied content view, and a row or column of clickable option items below it. Callers
 * must call setContent and setItems before the dialog starts, because buildContentView uses both
 * without null checks. setTitle records the title for that build as well as passing it to Dialog.
 * Each option view carries its DialogItem as a tag, and one shared click listener dismisses the
 * dialog unless the item's filter refuses. show skips opening when the owner activity is finishing
 * or destroyed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.pagerindicator.IcsLinearLayout;

import java.util.List;

public class OptionsDialog extends Dialog {
    /**
     * Colour source for the title background, the divider and the option views.
     */
    public final ChartStyle theme;
    /**
     * Raw list; each element is cast to DialogItem when the options are built.
     */
    public List items;
    public CharSequence title;
    /**
     * Layout direction of the option strip; it also decides how the option views are made and how
     * wide the strip is.
     */
    public int orientation = LinearLayout.HORIZONTAL;
    public ContentView content;

    public OptionsDialog(Context context, ChartStyle theme) {
        super(context, StyleIds2.dialogTheme);

        this.theme = theme;
    }

    public final View buildContentView(){
        // Five density-independent pixels, used for the title's side padding and for the content's
        // padding on all sides.
        int layoutPadding = (int)(AbstractBaseApplication.density * 5);

        Context context = getContext();


        RelativeLayout mainLayout = new  RelativeLayout(context);

        View titleDivider = null;
        if (title != null) {
            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Aligned to the edges of the view with id 2, which is the id the content view
            // receives below.
            titleLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 2);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 2);
            TextView titleView = new TextView(context);
            titleView.setMaxLines(2);
            titleView.setBackgroundColor(theme.getDecimals());
            titleView.setText(title);
            titleView.setId(1);
            titleView.setPadding(layoutPadding, titleView.getPaddingTop(), layoutPadding, titleView.getPaddingBottom());
            // Uses the application's bold typeface when one is set, else the platform's default
            // bold typeface.
            if (AbstractBaseApplication.getBoldTypeface() != null) {
                titleView.setTypeface(AbstractBaseApplication.getBoldTypeface());
            } else {
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            mainLayout.addView(titleView, titleLayoutParams);

            titleDivider = new View(context);
            titleDivider.setBackgroundColor(theme.getIndicatorStyle().getDividerColor());
            titleDivider.setId(4);
            // One density-independent pixel tall and as wide as the parent.
            RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (1.0F * AbstractBaseApplication.density));
            // Below the title, with the same horizontal edges.
            dividerLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
            dividerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
            dividerLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, titleView.getId());
            mainLayout.addView(titleDivider, dividerLayoutParams);
        }

        View contentView = this.content.createView();
        contentView.setId(2);
        RelativeLayout.LayoutParams contentLayoutParams;
        // Keeps the sizes the content view already declares by copying its layout params;
        // otherwise it wraps its content.
        if (contentView.getLayoutParams() != null){
            contentLayoutParams = new RelativeLayout.LayoutParams(contentView.getLayoutParams());
        } else {
            contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        // Without a title, the content sits at the top of the layout.
        if (titleDivider != null) {
            contentLayoutParams.addRule(RelativeLayout.BELOW, titleDivider.getId());
        }
        mainLayout.addView(contentView, contentLayoutParams);

        // Sized for the number of items, so items must be set before this point.
        IcsLinearLayout indicatorLayout = ViewStyles.createIndicator(context, theme, items.size(), orientation);
        indicatorLayout.setDividerPadding(0);
        indicatorLayout.setPadding(0, 0, 0, 0);
        indicatorLayout.setShowDividers(3);
        indicatorLayout.setOrientation(orientation);
        indicatorLayout.setId(3);
        RelativeLayout.LayoutParams indicatorLayoutParams;
        // A horizontal strip wraps its width; a vertical one fills the width.
        if (indicatorLayout.getLayoutParams() != null) {
            indicatorLayoutParams = new RelativeLayout.LayoutParams(indicatorLayout.getLayoutParams());
        } else if (orientation == LinearLayout.HORIZONTAL) {
            indicatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            indicatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        // Positions the strip against the content view's id rather than against the title or
        // divider.
        indicatorLayoutParams.addRule(3, contentView.getId());
        indicatorLayoutParams.addRule(5, contentView.getId());
        indicatorLayoutParams.addRule(7, contentView.getId());

        // Dismisses the dialog unless the item's filter rejects the click
        View.OnClickListener optionsClickHandler = new View.OnClickListener() {
            public void onClick(View view) {
                // The tag set in the loop below holds the item, so the filter comes from the same
                // object.
                DialogItem item = (DialogItem) view.getTag();
                ItemFilter itemFilter = ((DialogItem)view.getTag()).filter;
                // A missing filter always dismisses; a filter returning false keeps the dialog
                // open.
                if (itemFilter == null || itemFilter.accept(item)) {
                    OptionsDialog.this.dismiss();
                }
            }
        };
        // One text view per item, added in list order; all of them share the same click listener.
        for (Object item : this.items) {
            DialogItem dItem = (DialogItem) item;
            View indicatorView = ViewStyles.createTextView(context, dItem.label, theme, orientation);
            indicatorView.setTag(dItem);
            indicatorView.setOnClickListener(optionsClickHandler);
            indicatorLayout.addView(indicatorView);
        }

        mainLayout.addView(indicatorLayout, indicatorLayoutParams);

        // The padding and the minimum width of 300 density-independent pixels are applied after
        // the content view is placed in the layout.
        contentView.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
        contentView.setMinimumWidth((int) (300.0F * AbstractBaseApplication.density));
        return mainLayout;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setContent(ContentView content) {
        this.content = content;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The whole view tree is rebuilt on every start, so changes to the title, items or
        // orientation take effect the next time the dialog is shown.
        super.setContentView(buildContentView());
        super.setCanceledOnTouchOutside(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Kept so that buildContentView can draw its own title view.
        this.title = title;
    }

    @Override
    public void show() {

        Activity activity = getOwnerActivity();
        // With no owner activity, the dialog is shown without either check.
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }
}
