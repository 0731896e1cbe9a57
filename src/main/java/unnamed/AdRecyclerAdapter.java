/*
 * Backs a RecyclerView whose rows are data items with ad rows placed among them, followed by
 * footer views. One interval drives getAdCount, getItemViewType and the conversion from adapter
 * position to data index in onItemClick, applyFlags and onBindViewHolder, so these must stay in
 * step. The interval comes from the network config, or from a string resource when that config is
 * missing. Ad views are built lazily in onCreateViewHolder and handed out round robin from
 * adHolderViews. Drags, moves and swipes come back through ItemTouchHelper and
 * ItemMoveSwipeCallback and change items directly. Subclasses supply row content through
 * bindContentView and use hasAdSlots to allow ads.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.ui.BaseActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AdRecyclerAdapter extends RecyclerView.Adapter
        implements ItemMoveSwipeCallback.ItemTouchListener {
    /**
     * Holds one prebuilt ad view. createAdViews creates these holders and onCreateViewHolder
     * reuses them, so the same holder object can be returned again for a later ad row.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View adView;
        public AdViewHolder(View view, ChartStyle settings) {
            super(view);
            this.adView = view;
            view.setBackground(DrawableUtils.createRippleDrawable(settings.getUpColorDefault(),
                    settings.getIndicatorStyle().getPressedColor()));
        }

        public void setAdView(View view) {
            this.adView = view;
        }
    }

    /**
     * Row for a data item: a drag handle, a frame for the subclass's content view and an action
     * icon. The LayoutTransition set on the root animates child changes, such as applyFlags
     * showing or hiding the icons.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView leftIcon;
        public ImageView actionIcon;
        public FrameLayout contentContainer;

        public ItemViewHolder(View view, ChartStyle settings) {
            super(view);
            ((ViewGroup) view).setLayoutTransition(new LayoutTransition());
            // The inflated layout must contain all three ids; otherwise the casts or the drawable
            // calls below fail.
            leftIcon = (ImageView) view.findViewById(ViewIds.dragHandle);
            actionIcon = (ImageView) view.findViewById(ViewIds.actionButton);
            contentContainer = (FrameLayout) view.findViewById(ViewIds.contentFrame);

            leftIcon.setImageDrawable(DrawableUtils.createTintedDrawable(
                    ResourceIds2.dragHandleDrawable,
                    settings.getSizeConfigA()
            ));
            leftIcon.setBackground(DrawableUtils.createRippleDrawable(
                    settings.getUpColorDefault(),
                    settings.getIndicatorStyle().getPressedColor()));

            actionIcon.setImageDrawable(DrawableUtils.createTintedDrawable(
                    ResourceIds2.actionDrawable,
                    settings.getIndicatorStyle().getDarkTextOrDefault()
            ));

            actionIcon.setBackground(DrawableUtils.createRippleDrawable(
                    settings.getUpColorDefault(),
                    settings.getIndicatorStyle().getPressedColor()));

            view.setBackground(DrawableUtils.createRippleDrawable(
                    settings.getUpColorDefault(),
                    settings.getIndicatorStyle().getPressedColor()));
        }

        /**
         * Null until the first bind installs the view returned by bindContentView.
         */
        public View getContentView() {
            return contentContainer.getChildAt(0);
        }

        /**
         * Removing first keeps the frame to a single child, which getContentView relies on.
         */
        public void setContentView(View view) {
            contentContainer.removeAllViews();
            contentContainer.addView(view);
        }
    }

    /**
     * Row that shows one footer view inside a plain FrameLayout; a click reports that footer view
     * through onHeaderClick.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;

        public HeaderViewHolder(View view, ChartStyle settings) {
            super(view);
            container = (FrameLayout) view;
            container.setForegroundGravity(Gravity.CENTER);
            view.setBackground(DrawableUtils.createRippleDrawable(
                    settings.getUpColorDefault(),
                    settings.getIndicatorStyle().getPressedColor()));
        }

        public View getContent() {
            return container.getChildAt(0);
        }

        /**
         * Copies the footer's own layout params onto the container so the row takes the footer's
         * size.
         */
        public void setContent(View view) {
            if (view.getLayoutParams() != null)
                container.setLayoutParams(view.getLayoutParams());

            container.removeAllViews();
            container.addView(view);
        }
    }

    /**
     * onItemClick receives a data index with ad rows already subtracted, while onAdClick receives
     * the raw adapter position of the ad row.
     */
    public interface ItemEventListener {
        void onAdClick(View view, int index);
        void onItemClick(View view, int index);
        void onHeaderClick(View content);
    }

    /**
     * View type codes: TYPE_GROUP marks footer rows, TYPE_ITEM data rows and TYPE_AD ad rows.
     */
    private static final int TYPE_GROUP = 256;
    private static final int TYPE_ITEM = 128;
    private static final int TYPE_AD = 384;

    public final Context context;
    public final ThemeHost settings;
    public List items;
    public ChartStyle theme;
    public List footerViews;
    /**
     * Set by moveItem after a drag reorders items, and cleared only by resetChanged.
     */
    public boolean changed = false;
    public ItemEventListener listener;
    public int flags = 0;

    public NumberFormat numberFormat =
            (NumberFormat) NumberFormat.getInstance(Locale.US).clone();
    public View.OnTouchListener dragTouchListener;
    public ItemTouchHelper itemTouchHelper;
    public WidgetProvider adProvider;
    public List<ViewItem> adViews;
    public List<AdViewHolder> adHolderViews;
    public List pendingAds;
    public String adId;
    public String[] adIds;
    /**
     * Next slot in adHolderViews for onCreateViewHolder to hand out; it wraps back to 0 past the
     * end.
     */
    public int adIndex;
    public final View.OnClickListener buttonClickListener;
    public ItemClickListener itemClickListener;

    /**
     * Only this constructor sets adProvider and creates the ad lists. With the one-argument
     * constructor adProvider stays null, getAdCount is 0 and no ad rows appear. adId and adIds are
     * read from the global config for createAdViews.
     */
    public AdRecyclerAdapter(Context context, WidgetProvider adProvider) {
        this(context);
        this.adProvider = adProvider;
        this.adViews = new ArrayList<>();
        this.adHolderViews = new ArrayList<>();
        this.pendingAds = new ArrayList<>();
        this.adIndex = 0;
        adId = AppEnvironment2.getInstance().getConfig().getSettings().getDescription();
        adIds = AppEnvironment2.getInstance().getConfig().getSettings().getValues();
    }

    public AdRecyclerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.adIndex = 0;
        settings = AppModule.getThemeHost(context);
        theme = settings.getPresenter();
        // Pressing a drag handle starts a drag at once. The handle's tag holds its ViewHolder, set
        // in onBindViewHolder, and returning false leaves the event unconsumed.
        dragTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    itemTouchHelper.startDrag((RecyclerView.ViewHolder) v.getTag());
                return false;
            }
        };
        // This adapter is the ItemTouchListener, so moves and swipes come back to moveItem,
        // canMoveItem, isSwipeable and removeItem(int).
        itemTouchHelper = new ItemTouchHelper(new ItemMoveSwipeCallback(this));
        // Action icons are tagged with their data item during binding, and a click forwards that
        // item to itemClickListener.
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fireItemClick(view.getTag());
            }
        };
    }

    public final void onHeaderClick(HeaderViewHolder holder, View view) {
        if (listener != null) {
            listener.onHeaderClick(holder.getContent());
        }
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Registers the callbacks before starting the load. On failure the view is shown and, 100 ms
     * later on the calling thread's looper, started again if it reports ready; loaded and closed
     * events stop it.
     */
    public final void loadAd(PanelView adView) {
        adView.setAdapter(new AdEventListener() {
            private static void startIfReady(PanelView adView) {
                if (adView.isReady()) adView.start();
            }

            @Override
            public void onAdFailed(Exception ex) {
                Log.d(BaseActivity.class.getCanonicalName(), "Ad failed");
                new Handler().postDelayed(() -> startIfReady(adView), 100L);
                adView.show();
            }

            @Override
            public void onAdClosed() {
                Log.d(BaseActivity.class.getCanonicalName(), "Ad closed");
                adView.stop();
            }

            @Override
            public void onAdLoaded() {
                Log.d(BaseActivity.class.getCanonicalName(), "Ad loaded");
                adView.stop();
            }
        });
        adView.start();
    }

    public final Context getContext() {
        return context;
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * Assumes an ItemViewHolder, and returns null for a null holder or for a row that has not been
     * bound yet.
     */
    public final View getItemView(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) return null;
        return ((ItemViewHolder) viewHolder).getContentView();
    }

    public final int indexOfItem(final Object item) {
        return items.indexOf(item);
    }

    public abstract boolean hasAdSlots();

    /**
     * Subtracts the ad rows that come before this position. With an interval of 6, position 7
     * becomes 7 - 7/6 = 6 and position 5 stays 5.
     */
    public final void onItemClick(ItemViewHolder holder, View view) {
        if (listener != null) {
            int adInterval = getAdInterval();

            int position = holder.getAdapterPosition();
            // skip the interleaved ad rows to get the data index
            if (hasAdSlots() && adProvider != null && adInterval > 2) position -= position / adInterval;

            listener.onItemClick(holder.getContentView(), position);
        }
    }

    /**
     * Reports the ad's view and its raw adapter position, with no ad adjustment.
     */
    public final void onAdItemClick(ViewItem adView, AdViewHolder adHolder, View view) {
        if (listener != null) {
            listener.onAdClick(adView.getView(), adHolder.getAdapterPosition());
        }
    }

    public void resetChanged() {
        changed = false;
    }

    public final void fireItemClick(Object item) {
        if (itemClickListener != null)
            itemClickListener.onItemClick(item);
    }

    public void pauseAds() {
        for (ViewItem item : adViews)
            item.getItem().pause();
    }

    public final void removeFooterView(View view) {
        if (footerViews == null) return;

        int index = footerViews.indexOf(view);
        if (index == -1) return;

        footerViews.remove(index);
        notifyItemRemoved(items.size() + index);
    }

    public final void removeItem(Object item) {
        int index = items.indexOf(item);

        if (items.remove(index) != null)
            notifyItemRemoved(index);
    }

    /**
     * Type for any row before the footers; getItemViewType calls it only once ad rows are ruled
     * out. Any type other than TYPE_GROUP and TYPE_AD gets an ItemViewHolder in
     * onCreateViewHolder.
     */
    public int getItemTypeForPosition(int position) {
        if (position < (items.size() + getAdCount()))
            return TYPE_ITEM;
        return TYPE_GROUP;
    }

    /**
     * Receives a data index and the row's current content view, which is null on the first bind,
     * and returns the view to show.
     */
    public abstract View bindContentView(int position, View contentView, ViewGroup parent);

    public void resumeAds() {
        for (ViewItem item : adViews)
            item.getItem().reset();
    }

    /**
     * Bit 1 shows drag handles and bit 2 shows action icons. The flags are also read when later
     * rows are bound. Visible rows are rebound at once, each with the item at its position.
     */
    public void applyFlags(RecyclerView list, int flags) {
        this.flags = flags;
        int lval = ((flags & 1) != 0 ?
                View.VISIBLE : View.GONE);
        int rval = ((flags & 2) != 0 ?
                View.VISIBLE : View.GONE);

        for (int i = 0; i < list.getChildCount(); ++i) {
            RecyclerView.ViewHolder viewHolder = list.getChildViewHolder(list.getChildAt(i));

            // Footer and ad rows have no icons and are skipped.
            if (!(viewHolder instanceof ItemViewHolder)) continue;
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.leftIcon.setVisibility(lval);
            holder.actionIcon.setVisibility(rval);

            // Converted to a data index the same way as in onBindViewHolder. For example, layout
            // position 13 with an interval of 6 gives 13 - 2 = 11.
            int position = holder.getLayoutPosition();
            int adInterval = getAdInterval();
            if (hasAdSlots() && adProvider != null && adInterval > 2)
                position -= position / adInterval;
            bindContentView(position, holder.getContentView(), holder.contentContainer);
        }
    }

    public void setListener(ItemEventListener s) {
        this.listener = s;
    }

    /**
     * Swaps the list without any notification; callers notify the RecyclerView themselves.
     */
    public final void setItemsSilently(List list) {
        this.items = list;
    }

    public final void setItems(List list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only footer rows refuse a swipe.
     */
    @Override
    public boolean isSwipeable(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getItemViewType() != TYPE_GROUP;
    }

    /**
     * Positions are used as list indices. A target at or past items.size() is ignored; otherwise
     * the item is taken out, reinserted, the move is animated and changed is set for isChanged.
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (toPosition >= items.size()) return;

        Object item = getItem(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);

        changed = true;
    }

    /**
     * Blocks drops onto footer rows.
     */
    @Override
    public boolean canMoveItem(final int fromPosition, final int toPosition) {
        return getItemViewType(toPosition) != TYPE_GROUP;
    }

    /**
     * Handles a swipe removal. The removed item is also passed to itemClickListener, so that
     * listener hears about swipe deletions as well as action icon clicks.
     */
    @Override
    public void removeItem(int position) {
        Object removed = this.items.remove(position);
        if (removed == null) return;
        notifyItemRemoved(position);

        if (itemClickListener != null)
            itemClickListener.onItemClick(removed);
    }

    public final Object getItem(final int position) {
        return items.get(position);
    }

    /**
     * Row count is data items plus ad rows plus footers. For example, 12 items with an interval of
     * 6 give 2 ads, so 14 rows come before any footers.
     */
    @Override
    public int getItemCount() {
        int size;

        if (footerViews == null)
            size = items.size() + getAdCount();
        else
            size = items.size() + getAdCount() + footerViews.size();

        return size;
    }

    /**
     * Returns one more than the configured interval, so a configured 5 gives 6 and rows 6, 12 and
     * so on become ads. The fallback string resource must parse as an integer. Disabled settings
     * return 0, and every caller turns that into no ads through its adInterval > 2 test.
     */
    public final int getAdInterval() {
        int interval;
        AnimationSequence adSettings = AppEnvironment2.getInstance().getNetworkConfig().getWorkspaceSettings();
        if (adSettings == null)
            interval = Integer.valueOf(context.getString(StringRes.defaultAdInterval));
        else
            interval = adSettings.getInterval();

        ++interval;
        if (adSettings != null && !adSettings.isEnabled())
            interval = 0;

        return interval;
    }

    @Override
    public final int getItemViewType(final int position) {
        // The adInterval > 2 test comes before the modulo, so an interval of 0 is never used as a
        // divisor.
        int adInterval = getAdInterval();
        // An ad row needs ad slots, a provider and an interval above 2. It only falls on non-zero
        // multiples of the interval before the footers.
        if (hasAdSlots() && adProvider != null && adInterval > 2 &&
                position % adInterval == 0 && position > 0 && position < items.size() + getAdCount())
            return TYPE_AD;

        if (position < (items.size() + getAdCount()))
            return getItemTypeForPosition(position);
        else
            return TYPE_GROUP;
    }

    public final void addFooterView(View view) {
        if (footerViews == null)
            footerViews = new ArrayList<>();
        footerViews.add(view);
        notifyItemInserted(items.size() + footerViews.size() - 1);
    }

    public final void insertItem(int position, Object item) {
        this.items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Shallow copy: callers can change the returned list without changing the adapter's list.
     */
    public List copyItems() {
        return new ArrayList(items);
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Builds getAdCount() ad views in one pass. Each one's text comes from adIds at an index that
     * adProvider.getColors supplies; each is wrapped in an AdViewHolder with a click handler and
     * starts loading. The lists are appended to, not replaced.
     */
    public final void createAdViews(ViewGroup parent) {
        if (adProvider != null) {
            int[] positions = adProvider.getColors(getAdCount());

            for (int i = 0; i < getAdCount(); ++i) {
                ViewItem adView = adProvider.createItemView(parent, context,
                        adProvider.formatText(parent, adId, adIds[positions[i]], context));
                AdViewHolder holder = new AdViewHolder(adView.getView(), theme);
                holder.itemView.setOnClickListener((View v) -> onAdItemClick(adView, holder, v));

                adHolderViews.add(holder);
                adViews.add(adView);
                loadAd(adView.getItem());
            }
        }
    }

    /**
     * After this clears both lists, the next ad row created triggers createAdViews again.
     */
    public void destroyAds() {
        for (ViewItem item : adViews)
            item.getItem().resume();

        adHolderViews.clear();
        adViews.clear();
    }

    /**
     * Each ad found raises the limit by one. For 12 items with an interval of 6, the loop checks 6
     * < 12 and then 12 < 13, counting 2, and stops at 18 < 14.
     */
    public final int getAdCount() {
        int adCount = 0;
        int adInterval = getAdInterval();
        if (hasAdSlots() && adProvider != null)
            for (int position = adInterval; adInterval > 2 && position < items.size() + adCount; position += adInterval)
                ++adCount;
        return adCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            FrameLayout view = new FrameLayout(parent.getContext());
            HeaderViewHolder holder = new HeaderViewHolder(view, theme);
            holder.itemView.setOnClickListener((View v) -> onHeaderClick(holder, v));
            return holder;
        } else if (viewType == TYPE_AD) {
            // Ad views are built when none exist yet or when adIndex has run past the ad count.
            if (adHolderViews == null || adIndex > getAdCount() || adHolderViews.isEmpty())
                createAdViews(parent);

            if (adHolderViews.isEmpty())
                return new AdViewHolder(new View(getContext()), theme); // no ad could be created, use an empty row

            // Holders are handed out round robin, so when there are more ad rows than holders an
            // earlier holder comes back.
            if (adIndex >= adHolderViews.size())
                adIndex = 0;

            AdViewHolder holder = adHolderViews.get(adIndex);
            ++adIndex;
            return holder;
        }
        // Every other type becomes a data row from the row layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                LayoutIds.listItemRow, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view, theme);

        holder.leftIcon.setOnTouchListener(dragTouchListener);
        holder.itemView.setOnClickListener(view1 -> onItemClick(holder, view1));
        holder.actionIcon.setOnClickListener(buttonClickListener);

        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        itemTouchHelper.attachToRecyclerView(null);
    }

    /**
     * Payloads are ignored, so partial updates rebind the whole row.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position,
                                       List payloads) {
        onBindViewHolder(viewHolder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_GROUP) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;

            // footers follow the items and ads; with no items they start at 0
            int denom = !items.isEmpty() ? items.size() + getAdCount() : 0;
            // For example, 10 items and 1 ad put the footers from position 11, so position 12
            // shows footer 1.
            holder.setContent((View) footerViews.get(position - denom));
        } else if (getItemViewType(position) == TYPE_AD) {
            AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
            // Ad holders come already filled by createAdViews; binding only points adView at the
            // holder's own root.
            adViewHolder.setAdView(adViewHolder.itemView);

        } else {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // The drag listener reads this tag to find the holder.
            holder.leftIcon.setTag(viewHolder);

            View contentView = holder.getContentView();

            int adInterval = getAdInterval();
            int position2 = position;
            // The divisor is the raw position, as in onItemClick, so both map a row to the same
            // data index.
            if (hasAdSlots() && adProvider != null && adInterval > 2) position2 -= position / adInterval;
            View view = bindContentView(position2, contentView, holder.contentContainer);

            // Only the first bind installs a view; later binds keep the existing child and ignore
            // the returned view.
            if (contentView == null) holder.setContentView(view);

            // buttonClickListener later reads this tag as the item to report.
            holder.actionIcon.setTag(getItem(position2));
            holder.leftIcon
                    .setVisibility(((flags & 1) != 0 ?
                            View.VISIBLE : View.GONE));
            holder.actionIcon
                    .setVisibility(((flags & 2) != 0 ?
                            View.VISIBLE : View.GONE));
        }
    }
    /**
     * Receives the data item for action icon clicks and for swipe removals.
     */
    public interface ItemClickListener {
        void onItemClick(Object item);
    }
}
