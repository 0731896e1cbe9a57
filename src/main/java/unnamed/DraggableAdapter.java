/*
 * RecyclerView adapter that shows a list of data items followed by optional footer views, with
 * drag-to-reorder and single-row selection. Positions below items.size() are item rows whose
 * content comes from the subclass's createContentView; later positions map to footerItems and use
 * view type 256. Touching a row's icon on ACTION_DOWN starts an ItemTouchHelper drag. The helper
 * is attached and detached along with the RecyclerView, and when the base callback's onMove
 * reports true the move goes to the subclass's onItemMoved. Bit 0 of editMode and the list stored
 * under group key 1 decide together where the icon shows and which targets a drag may move onto.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class DraggableAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Supplies the move, swipe and view lookups handed to the SwipeDragCallback; it edits items
     * directly and sets orderChanged.
     */
    public final DragCallback callback;
    /**
     * Data rows, indexed by adapter position. setItems stores the caller's list itself, so
     * insertItem, addItem and removeItem also change that list.
     */
    public List items;
    /**
     * Footer views shown after the items; while this is null, no footer positions exist.
     */
    public List footerItems;
    public Listener listener;
    public ItemTouchHelper itemTouchHelper;
    public NumberFormat numberFormat;
    /**
     * Set to true by DragCallback.onItemMoved after it reorders items; nothing here clears it.
     */
    public boolean orderChanged;
    /**
     * Maps an item to a PositionRef; onItemSwiped does nothing for items already present here.
     */
    public HashMap cache;
    /**
     * Lists keyed by int; only key 1 is read here, by bindSelection and canMove.
     */
    public HashMap groups;
    public View.OnTouchListener dragTouchListener;
    /**
     * Adapter position of the highlighted row, or -1 for none; row clicks change it.
     */
    public int selectedPosition;
    /**
     * Bit mask of which only bit 0 is tested, to show the icons and to lift the group restriction
     * in canMove.
     */
    public int editMode;

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position, final List payloads) {
        this.onBindViewHolder(viewHolder, position);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (this.getItemViewType(position) == 256) {
            final FooterHolder footerHolder = (FooterHolder) viewHolder;
            // The footer index is the position minus the item count: with 5 items, position 6
            // binds footerItems.get(1).
            final int offset = !this.items.isEmpty() ? this.items.size() : 0;
            footerHolder.setContent((View) this.footerItems.get(position - offset));
        } else {
            final ItemHolder itemHolder = (ItemHolder) viewHolder;
            // The drag touch listener reads this tag to find the holder to drag.
            itemHolder.checkIcon.setTag(viewHolder);
            final View content = itemHolder.getContent();
            // The holder's current content, or null for a fresh holder, is passed in so the
            // subclass can reuse it. Only a fresh holder gets the returned view installed below,
            // so for a reused holder the returned view is never added.
            final View contentView = this.createContentView(position, content, itemHolder.contentContainer);
            final ChartStyle value = AppNavigation.getAppState();
            contentView.setBackground(DrawableUtils.createRippleDrawable(value.getUpColorDefault(), value.getIndicatorStyle().getPressedColor()));
            // The selected row's icon gets the fill colour and every other row the background
            // colour, so rebinding the old and new rows moves the highlight.
            if (this.selectedPosition == position) {
                itemHolder.checkIcon.setBackgroundColor(AppNavigation.getAppState().getFillColorValue());
            } else {
                itemHolder.checkIcon.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
            }
            if (content == null) {
                itemHolder.setContent(contentView);
            }
            // Bit 0 of editMode shows the icon.
            itemHolder.checkIcon.setVisibility((this.editMode & 0x1) == 0x0 ? View.GONE : View.VISIBLE);
            // Runs after the visibility line, so an item in group 1 keeps its icon visible even
            // when bit 0 is clear.
            this.bindSelection(itemHolder.checkIcon, position);
        }
    }

    public DraggableAdapter(final Context context) {
        super();
        this.numberFormat = (NumberFormat) NumberFormat.getInstance(Locale.US).clone();
        this.orderChanged = false;
        this.cache = new HashMap();
        this.groups = new HashMap();
        // No row is selected until the first click.
        this.selectedPosition = -1;
        this.editMode = 0;
        this.context = context;
        this.items = new ArrayList();
        // One listener, shared by every item icon.
        this.dragTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // A drag starts as soon as the icon is touched. The
                // tag is the holder set in onBindViewHolder. Returning false lets the touch carry
                // on to other handlers.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    getItemTouchHelper(DraggableAdapter.this).startDrag((RecyclerView.ViewHolder) view.getTag());
                }
                return false;
            }
        };
        this.callback = new DragCallback();
        this.itemTouchHelper = new ItemTouchHelper(new SwipeDragCallback(this.callback) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
                // The subclass hook runs only when the base callback reports that the move
                // happened.
                boolean b = super.onMove(recyclerView, viewHolder, viewHolder2);
                if (b) {
                    DraggableAdapter.this.onItemMoved(viewHolder.getAdapterPosition(), viewHolder2.getAdapterPosition());
                }
                return b;
            }
        });
    }

    public final Object getItem(int n) {
        return this.items.get(n);
    }

    @Override
    public int getItemCount() {
        // Footers follow the items: 3 items and 2 footers give 5 positions.
        return (this.footerItems == null) ? this.items.size() : (this.footerItems.size() + this.items.size());
    }

    @Override
    public final int getItemViewType(int itemViewTypeAt) {
        // Item positions take their type from getItemViewTypeAt, which subclasses may override;
        // every later position is a footer.
        if (itemViewTypeAt < this.items.size()) {
            itemViewTypeAt = this.getItemViewTypeAt(itemViewTypeAt);
        } else {
            itemViewTypeAt = 256;
        }
        return itemViewTypeAt;
    }

    /**
     * position may range from 0 to items.size(); the RecyclerView is told about the single insert.
     */
    public final void insertItem(final int position, final Object o) {
        this.items.add(position, o);
        this.notifyItemInserted(position);
    }

    public final void addItem(final Object o) {
        this.items.add(o);
        // Notifies with the new last index.
        this.notifyItemInserted(this.items.size() - 1);
    }

    public final void putGroup(final List list, final int n) {
        // Replaces any list already stored under n.
        this.groups.put(n, list);
    }

    /**
     * Only ever makes the icon visible, never hides it, and does so only when group 1 contains the
     * item at position n.
     */
    public final void bindSelection(final ImageView imageView, final int n) {
        final List list = (List) this.groups.get(1);
        if (list != null && list.contains(this.getItem(n))) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The helper follows the adapter's attachment, and onDetachedFromRecyclerView detaches it
        // again, so drags work only while the adapter is attached.
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        // Footer rows are wrapped in a bare FrameLayout; a click reports whichever footer view it
        // holds at that moment.
        if (n == 256) {
            final FooterHolder footerHolder = new FooterHolder(new FrameLayout(viewGroup.getContext()));
            footerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (DraggableAdapter.this.listener != null) {
                        DraggableAdapter.this.listener.onFooterClick(footerHolder.getContent());
                    }
                }
            });
            return footerHolder;
        }
        // Item rows come from an inflated layout, and touching the icon feeds the drag listener.
        final ItemHolder itemHolder = new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ResourceIds4.resourceLowerB2, viewGroup, false));
        itemHolder.checkIcon.setOnTouchListener(this.dragTouchListener);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (DraggableAdapter.getListener(DraggableAdapter.this) != null) {
                    DraggableAdapter.getListener(DraggableAdapter.this).onItemClick(itemHolder.getContent(), itemHolder.getAdapterPosition());
                }
                // The old selected row is redrawn before selectedPosition changes, then the new
                // one, so both highlights update.
                DraggableAdapter.this.notifyItemChanged(DraggableAdapter.getSelectedPosition(DraggableAdapter.this));
                DraggableAdapter.setSelectedPosition(DraggableAdapter.this, itemHolder.getAdapterPosition());
                DraggableAdapter.this.notifyItemChanged(DraggableAdapter.getSelectedPosition(DraggableAdapter.this));
            }
        });
        return itemHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.itemTouchHelper.attachToRecyclerView(null);
    }

    public final int indexOfItem(final Object o) {
        // Returns -1 when the item is absent.
        return this.items.indexOf(o);
    }

    public int getItemViewTypeAt(final int i) {
        int n;
        // Items get type 128 by default. getItemViewType never calls this for footer positions, so
        // the 256 branch matters only to direct callers.
        if (i < this.items.size()) {
            n = 128;
        } else {
            n = 256;
        }
        return n;
    }

    public abstract View createContentView(final int p0, final View p1, final ViewGroup p2);

    public abstract void onItemMoved(final int p0, final int p1);

    public final void removeItem(final Object o) {
        // o must be in items, since removing at index -1 throws for an ArrayList.
        final int index = this.items.indexOf(o);
        if (this.items.remove(index) != null) {
            this.notifyItemRemoved(index);
        }
    }

    /**
     * Affects only the rows currently attached to the RecyclerView and does not notify the
     * adapter; rows bound later read editMode in onBindViewHolder.
     */
    public void applyEditMode(final RecyclerView recyclerView, final int editMode) {
        this.editMode = editMode;
        // The same rule as in onBindViewHolder.
        final int visibility = (editMode & 0x1) != 0x0 ? View.VISIBLE : View.GONE;
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            final RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (childViewHolder instanceof ItemHolder) {
                final ItemHolder itemHolder = (ItemHolder) childViewHolder;
                itemHolder.checkIcon.setVisibility(visibility);
                final int position = itemHolder.getLayoutPosition();
                this.bindSelection(itemHolder.checkIcon, position);
                // The existing content is passed back so the subclass can restyle it for the new
                // mode; the returned view is ignored.
                this.createContentView(position, itemHolder.getContent(), itemHolder.contentContainer);
            }
        }
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public final void setItems(final List items) {
        // Keeps the given list rather than a copy, then redraws everything.
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Static accessors that the inner classes and anonymous listeners use to reach the adapter's
     * state.
     */
    public static HashMap getGroups(final DraggableAdapter draggableAdapter) {
        return draggableAdapter.groups;
    }

    public static HashMap getCache(final DraggableAdapter draggableAdapter) {
        return draggableAdapter.cache;
    }

    public static List getItems(final DraggableAdapter draggableAdapter) {
        return draggableAdapter.items;
    }

    public static Listener getListener(final DraggableAdapter draggableAdapter) {
        return draggableAdapter.listener;
    }

    public static int getSelectedPosition(final DraggableAdapter draggableAdapter) {
        return draggableAdapter.selectedPosition;
    }

    public static ItemTouchHelper getItemTouchHelper(final DraggableAdapter draggableAdapter) {
        return draggableAdapter.itemTouchHelper;
    }

    public static void setOrderChanged(final DraggableAdapter draggableAdapter, final boolean b) {
        draggableAdapter.orderChanged = b;
    }

    public static void setSelectedPosition(final DraggableAdapter draggableAdapter, final int selectedPosition) {
        draggableAdapter.selectedPosition = selectedPosition;
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public FooterHolder(final View view) {
            super(view);
            // The item view itself is the container, so it must be a FrameLayout, which
            // onCreateViewHolder supplies.
            this.container = (FrameLayout) view;
            this.container.setForegroundGravity(Gravity.CENTER);
            final ChartStyle value = AppNavigation.getAppState();
            view.setBackground(DrawableUtils.createRippleDrawable(value.getUpColorDefault(), value.getIndicatorStyle().getPressedColor()));
        }

        public View getContent() {
            return this.container.getChildAt(0);
        }

        public void setContent(final View view) {
            // The container takes the footer view's layout params, so the footer keeps its own
            // size.
            if (view.getLayoutParams() != null) {
                this.container.setLayoutParams(view.getLayoutParams());
            }
            this.container.removeAllViews();
            // A view can have only one parent, so it is detached from any earlier container before
            // being added.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.container.addView(view);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public FrameLayout contentContainer;
        public ImageView checkIcon;
        public ViewGroup leftActionView;
        public ViewGroup rightActionView;

        public ItemHolder(final View view) {
            super(view);
            // Both views are looked up in the inflated row layout; the icon also serves as the
            // drag handle.
            this.contentContainer = view.findViewById(ViewIds.contentContainer);
            ((ViewGroup) view).setLayoutTransition(new LayoutTransition());
            this.checkIcon = (ImageView) view.findViewById(ViewIds.dragHandle);
            final ChartStyle value = AppNavigation.getAppState();
            this.checkIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.drawableLowerK0, value.getSizeConfigA()));
            this.checkIcon.setBackground(DrawableUtils.createRippleDrawable(value.getUpColorDefault(), value.getIndicatorStyle().getPressedColor()));
            view.setBackground(DrawableUtils.createRippleDrawable(value.getUpColorDefault(), value.getIndicatorStyle().getPressedColor()));
        }

        /**
         * Empty hook; onItemSwiped calls it with the swipe's target value.
         */
        public void bindPosition(final int n) {
        }

        public View getContent() {
            return this.contentContainer.getChildAt(0);
        }

        public void setContent(final View view) {
            // Replaces whatever content the container held.
            this.contentContainer.removeAllViews();
            this.contentContainer.addView(view);
        }
    }

    /**
     * Move and view callbacks for the SwipeDragCallback; the foreground, start and end views are
     * null for footer holders.
     */
    public class DragCallback implements SwipeDragCallback.SwipeActions {
        public boolean enabled;
        public Object pendingItem;

        public DragCallback() {
            this.enabled = true;
            this.pendingItem = null;
        }

        @Override
        public boolean isSwipeable(final RecyclerView.ViewHolder viewHolder) {
            // Swiping is off for every row.
            return false;
        }

        @Override
        public void onItemMoved(final int n, final int n2) {
            // A drop on a footer position is ignored. Otherwise the item is removed and
            // reinserted: with [A,B,C,D], moving 0 to 2 gives [B,C,D] and then [B,C,A,D], which
            // matches notifyItemMoved(0, 2).
            if (n2 >= getItems(DraggableAdapter.this).size()) {
                return;
            }
            final Object item = DraggableAdapter.this.getItem(n);
            getItems(DraggableAdapter.this).remove(n);
            getItems(DraggableAdapter.this).add(n2, item);
            DraggableAdapter.this.notifyItemMoved(n, n2);
            DraggableAdapter.setOrderChanged(DraggableAdapter.this, true);
        }

        @Override
        public View getForegroundView(final RecyclerView.ViewHolder viewHolder) {
            if (!(viewHolder instanceof ItemHolder)) {
                return null;
            }
            return ((ItemHolder) viewHolder).contentContainer;
        }

        @Override
        public View getStartView(final RecyclerView.ViewHolder viewHolder) {
            if (!(viewHolder instanceof ItemHolder)) {
                return null;
            }
            return ((ItemHolder) viewHolder).leftActionView;
        }

        @Override
        public boolean canMove(final int n, final int n2) {
            final List list = (List) getGroups(DraggableAdapter.this).get(1);
            // Outside edit mode a target must be in group 1 and not be a footer; in edit mode any
            // non-footer target is allowed. The footer check comes before getItem, so a footer
            // index is never looked up in items.
            if ((DraggableAdapter.this.editMode & 0x1) == 0x0) {
                return list != null && DraggableAdapter.this.getItemViewType(n2) != 256 && list.contains(DraggableAdapter.this.getItem(n2));
            }
            return DraggableAdapter.this.getItemViewType(n2) != 256;
        }

        @Override
        public void onSelectionChanged(final RecyclerView.ViewHolder viewHolder, final int n) {
            if (viewHolder != null) {
                final int adapterPosition = viewHolder.getAdapterPosition();
                DraggableAdapter.this.getItem(adapterPosition);
            }
        }

        @Override
        public void onItemSwiped(final RecyclerView.ViewHolder viewHolder, final int targetPosition) {
            final int adapterPosition = viewHolder.getAdapterPosition();
            final Object item = DraggableAdapter.this.getItem(adapterPosition);
            // Does nothing when cache already holds a PositionRef for the swiped item; otherwise
            // the target value reaches the holder's bindPosition, and the cast requires an
            // ItemHolder.
            if ((PositionRef) getCache(DraggableAdapter.this).get(item) != null) {
                return;
            }
            new PositionRef().targetPosition = targetPosition;
            ((ItemHolder) viewHolder).bindPosition(targetPosition);
        }

        @Override
        public View getEndView(final RecyclerView.ViewHolder viewHolder) {
            if (!(viewHolder instanceof ItemHolder)) {
                return null;
            }
            return ((ItemHolder) viewHolder).rightActionView;
        }
    }

    public interface Listener {
        /**
         * Receives the clicked row's content view and its adapter position; onFooterClick receives
         * the footer's content view.
         */
        void onItemClick(final View p0, final int p1);

        void onFooterClick(final View p0);
    }

    /**
     * Holds a target position; the values in cache are of this type.
     */
    public class PositionRef {
        public int targetPosition;

        public PositionRef() {
        }
    }
}
