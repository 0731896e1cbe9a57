/*
 * Feeds a RecyclerView ribbon that seems endless: the adapter reports Integer.MAX_VALUE items and
 * maps each position into items by modulo. Each bind sets a two-line title from buildDescription,
 * loads the item's image with Glide and attaches a click listener. The listener opens the item
 * through AbstractCeltickFragment with the settings title and a flag from NewsAttachmentHelper.
 * Source labels come from the dataSource symbol book for that title, with the item's own display
 * source as the fallback. Detached holders have their container animation cleared.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldefen.ui.newsceltick.AbstractCeltickFragment;
import com.veldefen.ui.newsceltick.CeltickListItemData;

import java.util.List;

public class NewsRibbonAdapter extends RecyclerView.Adapter {
    public List items;
    public BaseTradingSession dataSource;
    public FragmentActivity activity;
    public int count;
    public NewsSourceGroup settings;
    public int selectedPosition = -1;

    /**
     * Looks up the image, title and container once per holder and themes the title at creation, so
     * recycled holders keep that styling without restyling on bind.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final RelativeLayout container;

        public NewsViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(ViewIds.newsImage);
            this.titleView = (TextView) view.findViewById(ViewIds.newsTitle);
            ViewStyles.applyDefaultTheme(this.titleView);
            this.container = (RelativeLayout) view.findViewById(ViewIds.newsContainer);
        }

        public void clearAnimation() {
            this.container.clearAnimation();
        }

        public ImageView getImageView() {
            return this.imageView;
        }

        public RelativeLayout getContainer() {
            return this.container;
        }

        public TextView getTitleView() {
            return this.titleView;
        }
    }

    /**
     * Runs the base detach first, then stops any animation on the container so it does not keep
     * running on a row that has left the window.
     */
    public void detachHolder(NewsViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * Only the reference changes and no change notification is sent, so rows already bound keep
     * their content until they are bound again.
     */
    public void setItems(List list) {
        this.items = list;
    }

    public NewsRibbonAdapter(BaseTradingSession dataSource, FragmentActivity fragmentActivity, List list, NewsSourceGroup configuration, int i) {
        this.dataSource = dataSource;
        this.activity = fragmentActivity;
        this.items = list;
        this.settings = configuration;
        this.count = i;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        this.detachHolder((NewsViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int position) {
        this.bindItem((NewsViewHolder) holder, position);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the item view itself; the parent only
        // supplies layout params.
        View view = layoutInflater.inflate(ResourceIds4.newsTickerItem, parent, false);
        return new NewsViewHolder(view);
    }

    public void bindItem(final NewsViewHolder holder, final int position) {
        ImageView imageView = holder.getImageView();
        TextView title = holder.getTitleView();
        RelativeLayout container = holder.getContainer();
        // With an empty list nothing is set, so the holder keeps whatever text, image and click
        // listener an earlier bind gave it.
        if (this.items.size() > 0) {
            // The item count is unbounded, so positions wrap around the list.
            final int index = position % this.items.size();
            String desc = buildDescription(index);
            title.setText(desc);
            // If Glide throws IllegalArgumentException, the failure is only logged at debug level;
            // the title is already set and the listener is still attached.
            try {
                Glide.with(this.activity).load(((CeltickListItemData) this.items.get(index)).getImageUrl()).into(imageView);
            } catch (IllegalArgumentException iae) {
                Log.d(getClass().getName(), "Glide not started");
            }
            final CeltickListItemData boundItem = (CeltickListItemData) this.items.get(index);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the item shown at bind time, so a later setItems does
                    // not change which item opens.
                    boolean flag = NewsAttachmentHelper.isItemFlagged(boundItem, NewsRibbonAdapter.this.settings);

                    AbstractCeltickFragment.openItem(NewsRibbonAdapter.this.activity, boundItem, NewsRibbonAdapter.this.settings.getTitle(), flag);
                }
            });
        }
    }

    /**
     * Builds "key\nrelative time | source". The symbol name taken from the item's value is looked
     * up in the symbol book for the settings title. If it is absent, the item's display source is
     * used. For example, key "Rates hold", time "5m" and no match give "Rates hold\n5m | "
     * followed by the display source.
     */
    public final String buildDescription(int position) {
        String title = ((CeltickListItemData) this.items.get(position)).getKey();
        String desc;
        String symbolId = NewsCeltickAdapter.extractSymbolName(((CeltickListItemData) this.items.get(position)).getValue());
        String source = (String) this.dataSource.getSymbolBook(this.settings.getTitle()).getSymbols().get(symbolId);
        if (source != null) {
            desc = title + "\n" + ((CeltickListItemData) this.items.get(position)).formatRelativeTime() + " | " + source;
        } else {
            desc = title + "\n" + ((CeltickListItemData) this.items.get(position)).formatRelativeTime() + " | " + ((CeltickListItemData) this.items.get(position)).getDisplaySource();
        }
        return desc;
    }
}
