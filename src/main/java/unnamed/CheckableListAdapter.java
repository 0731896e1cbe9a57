/*
 * Builds list rows that wrap a content layout inside a checkable item view, and fills them from
 * AnalysisDetail items. createItemView inflates both layouts, colors the text, stores the inner
 * text views and the checkbox in an ItemViewHolder, and sets that holder as the outer view's tag.
 * getView reads the tag back, whether the row is new or recycled. createEmptyItemView reuses the
 * same row layout as a centered placeholder for an empty list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldefen.ui.views.CheckableItemView;
import com.veldefen.ui.views.HoloCheckBox;

public class CheckableListAdapter extends BaseListAdapter {
    public LayoutInflater inflater;

    public CheckableListAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Makes a throwaway adapter only to get a row. It hides the subtitle, date and checkbox so
     * only the centered empty-list text shows, and colors the background from the presenter's
     * palette. The listener handles taps on this placeholder.
     */
    public static View createEmptyItemView(Context context, View.OnClickListener listener) {
        View emptyView = (new CheckableListAdapter(context)).createItemView();
        emptyView.setOnClickListener(listener);
        ItemViewHolder holder = (ItemViewHolder)emptyView.getTag();
        holder.subtitleView.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.GONE);
        holder.title.setText(StringIds.empty_list_text);
        holder.title.setGravity(Gravity.CENTER);
        holder.checkBox.setVisibility(View.GONE);
        emptyView.setBackgroundDrawable(AppModule.createBackground(AppGlobals.getAppInstance().getPresenter().getPalette().getBackgroundColor()));
        return emptyView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder holder;
        if (view == null) {
            view = this.createItemView();
            holder = (ItemViewHolder)view.getTag();
        } else {
            holder = (ItemViewHolder)view.getTag();
        }

        // Items must be AnalysisDetail; any other item type makes this cast throw
        // ClassCastException.
        AnalysisDetail details = (AnalysisDetail)this.getItem(position);
        holder.title.setText(details.getNewsHeadline().getHeadline());
        // The subtitle is set to empty on every bind, so a recycled row never shows text left over
        // from earlier.
        holder.subtitleView.setText("");
        // the timestamp is in seconds
        holder.dateView.setText(DateFormat.format("dd.MMM yyyy kk:mm:ss", details.getTimestamp() * 1000L));
        return view;
    }

    public View createItemView() {
        View view = this.inflater.inflate(LayoutIds.list_item_content, (ViewGroup)null);
        CheckableItemView ret = (CheckableItemView)this.inflater.inflate(LayoutIds.checkable_list_item, (ViewGroup)null);
        ret.setContent(view);
        ret.setSelectable(true);
        ItemViewHolder holder = new ItemViewHolder();
        holder.title = (TextView)view.findViewById(ViewIds.title);
        holder.dateView = (TextView)view.findViewById(ViewIds.date);
        holder.subtitleView = (TextView)view.findViewById(ViewIds.subtitle);
        // The date and subtitle views may be missing from the content layout, hence the null
        // checks; the title is used without a check.
        if (holder.dateView != null) {
            holder.dateView.setTextColor(AppGlobals.getConfig().getSecondaryTextColor());
        }

        if (holder.subtitleView != null) {
            holder.subtitleView.setTextColor(AppGlobals.getConfig().getSecondaryTextColor());
        }

        holder.title.setTextColor(AppGlobals.getConfig().getTextColor());
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        holder.checkBox = ret.getCheckBox();
        // Because the checkbox is not clickable, taps reach the row instead.
        holder.checkBox.setClickable(false);
        ret.setTag(holder);
        return ret;
    }

    public static class ItemViewHolder {
        public TextView title;
        public TextView subtitleView;
        public TextView dateView;
        public HoloCheckBox checkBox;
    }
}
