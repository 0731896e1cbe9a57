package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small action menu shown under a long-pressed row: one line per action, an icon and a title.
 * Choosing an action runs its listener and closes the menu. The rectangle gives the row's bounds
 * in window coordinates.
 */
public class QuickActionPopup extends PopupWindow {

    public final Context context;

    public final View anchor;

    public final Rect anchorRect;

    public final LinearLayout itemContainer;

    public QuickActionPopup(Context context, View anchor, Rect anchorRect) {
        super(context);
        this.context = context;
        this.anchor = anchor;
        this.anchorRect = anchorRect;
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        setContentView(itemContainer);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFF303030));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Appends an action. A null icon leaves the line without one.
     */
    public void addItem(Drawable icon, String title, final View.OnClickListener listener) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView item = new TextView(context);
        item.setText(title);
        item.setTextColor(0xFFFFFFFF);
        item.setPadding(padding, padding, padding, padding);
        item.setCompoundDrawablePadding(padding);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            item.setCompoundDrawables(icon, null, null, null);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        itemContainer.addView(item);
    }

    /**
     * Opens the menu below the row, at its left edge.
     */
    public void show() {
        showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom);
    }
}
