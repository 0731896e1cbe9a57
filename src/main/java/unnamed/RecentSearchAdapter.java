/*
 * Supplies rows for a list of recent search strings. The entry "recent_search_history" shows as a
 * header with a clear button, and every other entry shows as bold text. Rows are reused through a
 * view holder stored as the view's tag. bindRow resets visibility, colours, padding and the clear
 * button on every bind, so a recycled row never keeps the look of its previous item. Pressing
 * clear calls onClearHistory on the listener given to setListener, if one is set at that moment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;

public class RecentSearchAdapter extends BaseListAdapter {
    public final StyleSpan boldSpan;
    public final Context context;
    public GlobalSearchFragment.SearchMenuListener listener;
    /**
     * Padding of the most recently inflated row, which both style methods reapply; each inflation
     * overwrites these values.
     */
    public int paddingBottom = 0;
    public int paddingLeft = 0;
    public int paddingRight = 0;
    public int paddingTop = 0;

    public RecentSearchAdapter(Context context) {
        super(context);
        this.context = context;
        this.boldSpan = new StyleSpan(Typeface.BOLD);
    }

    public static GlobalSearchFragment.SearchMenuListener getListener(RecentSearchAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecentSearchViewHolder holder;
        View view2;
        String str = (String) getItem(i);
        // A null view means there is no row to recycle: inflate one, record its padding and attach
        // a new holder; otherwise the holder comes from the tag set here.
        if (view == null) {
            View inflate = View.inflate(this.context, ResourceIds4.recentSearchRow, null);
            int paddingLeft2 = inflate.getPaddingLeft();
            int paddingRight2 = inflate.getPaddingRight();
            int paddingTop2 = inflate.getPaddingTop();
            int paddingBottom2 = inflate.getPaddingBottom();
            RecentSearchViewHolder newHolder = new RecentSearchViewHolder(inflate);
            this.paddingLeft = paddingLeft2;
            this.paddingRight = paddingRight2;
            this.paddingTop = paddingTop2;
            this.paddingBottom = paddingBottom2;
            inflate.setTag(newHolder);
            holder = newHolder;
            view2 = inflate;
        } else {
            holder = (RecentSearchViewHolder) view.getTag();
            view2 = view;
        }
        bindRow(view2, holder, str);
        return view2;
    }

    public final void applyHistoryStyle(View view, RecentSearchViewHolder holder) {
        // Header rows get a fixed background, become clickable and show a white title; padding is
        // set again together with the background.
        view.setBackgroundColor(Color.parseColor("#555555"));
        view.setClickable(true);
        view.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        holder.historyTitle.setTextColor(Color.WHITE);
    }

    public final void applyNormalStyle(View view, RecentSearchViewHolder holder) {
        view.setBackgroundColor(0);
        view.setClickable(false);
        view.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        // Normal rows take their text colour from the current app state at bind time, so a changed
        // colour shows once rows are rebound.
        int textColor = AppNavigation.getAppState().getTextColor();
        holder.historyTitle.setTextColor(textColor);
        holder.itemText.setTextColor(textColor);
    }

    public final void bindRow(View view, RecentSearchViewHolder holder, String str) {
        // Only the exact marker string becomes the header; the clear listener is attached on every
        // header bind because the row may have been recycled.
        if ("recent_search_history".equals(str)) {
            applyHistoryStyle(view, holder);
            holder.historyTitle.setVisibility(View.VISIBLE);
            holder.itemText.setVisibility(View.GONE);
            holder.historyTitle.setText(AbstractBaseApplication.resources.getString(StringRes.recentSearchHistory));
            holder.clearButton.setVisibility(View.VISIBLE);
            // The listener is looked up when clicked, not when bound, so a listener set after
            // binding is still called.
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RecentSearchAdapter.getListener(RecentSearchAdapter.this) != null) {
                        RecentSearchAdapter.getListener(RecentSearchAdapter.this).onClearHistory();
                    }
                }
            });
            return;
        }
        applyNormalStyle(view, holder);
        // INVISIBLE keeps the title's space in the layout, while the header uses GONE for the item
        // text, which takes no space.
        holder.historyTitle.setVisibility(View.INVISIBLE);
        holder.itemText.setVisibility(View.VISIBLE);
        holder.itemText.setGravity(Gravity.LEFT);
        SpannableString makeBoldText = makeBoldText(str);
        holder.itemText.setText(makeBoldText);
        holder.clearButton.setVisibility(View.GONE);
    }

    public final SpannableString makeBoldText(String str) {
        SpannableString spannableString = new SpannableString(str);
        // One StyleSpan instance covers the whole string, from 0 to its length, so the entire
        // entry is bold.
        spannableString.setSpan(this.boldSpan, 0, str.length(), 0);
        return spannableString;
    }

    public void setListener(GlobalSearchFragment.SearchMenuListener listener) {
        this.listener = listener;
    }

    public static class RecentSearchViewHolder {
        public final HoloButton clearButton;
        public final TextView historyTitle;
        public final TextView itemText;

        public RecentSearchViewHolder(View view) {
            this.historyTitle = (TextView) view.findViewById(ViewIds.recentSearchTitle);
            this.clearButton = (HoloButton) view.findViewById(ViewIds.recentSearchClear);
            this.itemText = (TextView) view.findViewById(ViewIds.recentSearchText);
        }
    }
}
