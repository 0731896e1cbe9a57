/*
 * Binds a list of QuoteEntry objects to ticker rows in a RecyclerView that appears endless.
 * getItemCount reports Integer.MAX_VALUE whenever the list is non-empty, and bindItem folds each
 * adapter position back onto a list index with a modulo. Each row shows the entry's key, title,
 * value with its percentage, icon, and a change color that tints both the text and the row
 * background. Up and down arrow drawables are tinted once in the constructor, and bindItem picks
 * one by comparing the entry's color with the app state's current up and down colors. Clicks
 * report the list index, not the adapter position, to the registered listener.
 */
package com.veldefen.ui.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import unnamed.AppNavigation;
import unnamed.DeviceUtils;
import unnamed.DrawableUtils;
import unnamed.QuoteEntry;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.ViewIds;

public final class TickerAdapter
        extends RecyclerView.Adapter<TickerAdapter.TickerViewHolder> {

    public Context context;
    public List items;
    public OnItemClickListener listener;
    public Drawable upArrow;
    public Drawable downArrow;

    public static class TickerViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        public final TextView nameView;

        public final TextView detailView;

        public final View rowView;

        public final TextView changeView;

        public TickerViewHolder(View itemView) {
            super(itemView);

            // Child views are looked up once per holder, so binding never has to search the layout
            // again.
            iconView = (ImageView) itemView
                    .findViewById(ViewIds.tickerIcon);

            nameView = (TextView) itemView
                    .findViewById(ViewIds.tickerName);
            DeviceUtils.applyDefaultTheme(nameView);

            detailView = (TextView) itemView
                    .findViewById(ViewIds.tickerDetail);
            DeviceUtils.applyDefaultTheme(detailView);

            rowView = itemView.findViewById(ViewIds.tickerRow);

            changeView = (TextView) itemView
                    .findViewById(ViewIds.tickerChange);
            DeviceUtils.applyDefaultTheme(changeView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public TickerAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        // The arrow tints use the up and down colors in effect when the adapter is constructed.
        upArrow = DrawableUtils.createTintedDrawable(ResourceIds2.arrowUp,
                AppNavigation.getAppState().getCurrentUpColor());
        downArrow = DrawableUtils.createTintedDrawable(ResourceIds2.arrowDown,
                AppNavigation.getAppState().getCurrentDownColor());
    }

    public void bindItem(TickerViewHolder viewHolder, final int index) {
        View rowView = viewHolder.rowView;
        TextView nameView = viewHolder.nameView;
        TextView detailView = viewHolder.detailView;
        TextView changeView = viewHolder.changeView;
        ImageView iconView = viewHolder.iconView;

        // Positions wrap around the items, so the list scrolls endlessly
        int dataIndex = index % (items.size() == 0 ? 1 : items.size());

        QuoteEntry tickerData = (QuoteEntry) items.get(dataIndex);

        DeviceUtils.applyDefaultStyle(nameView);
        nameView.setText(tickerData.getKey());

        // Rows are recycled, so a null title, value or icon leaves the view showing whatever it
        // held from its previous binding.
        if (tickerData.getTitle() != null) {
            detailView.setText(tickerData.getTitle());
        }

        if (tickerData.getValue() != null) {
            changeView.setTextColor(tickerData.getChangeColor());
            // A value of "12.35" with a subtitle of "0.8" is shown as "12.35(0.8%)".
            changeView.setText(tickerData.getValue() + "("
                    + tickerData.getSubtitle() + "%)");
            // Colors are compared as exact int values, and any color other than the current up or
            // down color clears the arrow.
            if (tickerData.getChangeColor() == AppNavigation.getAppState()
                    .getCurrentUpColor()) {
                changeView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        upArrow, null);
            } else if (tickerData.getChangeColor() == AppNavigation
                    .getAppState().getCurrentDownColor()) {
                changeView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        downArrow, null);
            } else {
                changeView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
            }
        }

        if (tickerData.getIcon() != null) {
            iconView.setImageBitmap(tickerData.getIcon());
        }

        if (tickerData.getValue() != null)
            rowView.setBackgroundColor(tickerData.getChangeColor());

        // The listener field is read when the click happens, so a listener set after binding still
        // receives the click.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(dataIndex);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list reports zero rows, so RecyclerView never calls bindItem and the list size
        // is never used as a divisor.
        return items.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public TickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceIds4.tickerItem, parent, false);
        return new TickerViewHolder(view);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        // Rebinds every visible row, which is how updated values and icons reach the screen.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TickerViewHolder holder, int position) {
        bindItem(holder, position);

    }

}
