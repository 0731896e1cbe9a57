/*
 * Adapts a list of TreeNode items for a video list. Nodes with a null code become disabled header
 * rows that show only their description; the others show description and title, and expandable
 * ones also get an image fetched by ThumbnailTask. Row views are recycled through a ViewHolder
 * kept in the view tag. Once loaded, bitmaps are kept in bitmapCache keyed by URL, so later binds
 * of the same row skip the download.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class VideoListAdapter extends BaseListAdapter {

    /**
     * Filled from loadBitmap on the AsyncTask worker thread; a failed load stores null, which get
     * cannot tell apart from a missing entry, so that URL is fetched again on the next bind.
     */
    public HashMap bitmapCache = new HashMap();

    public VideoListAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are disabled, so enablement is left to isEnabled row by row.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoListAdapter.ViewHolder holder;
        // Inflation and fixed styling run only for new views; recycled views reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = View.inflate(this.getContext(), ResourceIds4.videoListItem, null);
            convertView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
            holder = new VideoListAdapter.ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(ViewIds.thumbnail);
            holder.thumbnail.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.videoIcon, AppNavigation.getAppState().getPalette().getIconColor()));
            holder.title = (TextView) convertView.findViewById(ViewIds.title);
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            holder.title.setTextSize(14.0F);
            this.styleText(holder.title, false);
            holder.subtitle = (TextView) convertView.findViewById(ViewIds.subtitle);
            holder.subtitle.setTypeface(Typeface.DEFAULT);
            holder.subtitle.setTextSize(12.0F);
            this.styleText(holder.subtitle, false);
            holder.badge = (ImageView) convertView.findViewById(ViewIds.badge);
            convertView.setTag(holder);
        } else {
            holder = (VideoListAdapter.ViewHolder) convertView.getTag();
        }

        TreeNode item = (TreeNode) this.getItem(position);
        boolean isHeader;
        // isEnabled applies the same null-code test, so header rows cannot be selected.
        if (item.getCode() == null) {
            isHeader = true;
        } else {
            isHeader = false;
        }

        holder.title.setText(item.getDescription());
        if (isHeader) {
            holder.subtitle.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);
            holder.title.setBackgroundColor(AppNavigation.getAppState().getPalette().getHeaderBackgroundColor());
            convertView.setMinimumHeight(-2);
        } else {
            // The minimum height is 48 dp converted to pixels, for example 96 at density 2.
            convertView.setMinimumHeight((int) (AbstractBaseApplication.density * 48.0F));
            // Background and visibility are set in both branches because a recycled view may last
            // have shown the other kind of row.
            holder.title.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(item.getTitle());
            // Expandable items are assumed to be TutorialVideo. A non-blank symbol is used as a
            // YouTube video id; otherwise the exchange field holds the full image URL.
            if (item.isExpandable()) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.badge.setVisibility(View.VISIBLE);
                TutorialVideo video = (TutorialVideo) item;
                String imageUrl;
                if (!StringUtils3.isBlank(video.getSymbol())) {
                    imageUrl = "http://img.youtube.com/vi/" + video.getSymbol() + "/mqdefault.jpg";
                } else {
                    imageUrl = video.getExchange();
                }

                (this.new ThumbnailTask(holder.badge)).execute(new String[]{imageUrl});
            } else {
                holder.thumbnail.setVisibility(View.GONE);
                holder.badge.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return ((TreeNode) this.getItem(position)).getCode() != null;
    }

    public static class ViewHolder {

        public ImageView badge;
        public TextView subtitle;
        public ImageView thumbnail;
        public TextView title;
    }

    public class ThumbnailTask extends AsyncTask {

        public ImageView imageView;

        public ThumbnailTask(ImageView imageView) {

            this.imageView = imageView;
        }

        /**
         * Only the first URL is used, and a cached non-null bitmap is returned without opening a
         * connection.
         */
        public Bitmap loadBitmap(String... urls) {
            String url = urls[0];
            Bitmap cached = (Bitmap) VideoListAdapter.this.bitmapCache.get(url);
            if (cached != null) {
                return cached;
            } else {
                Bitmap loaded = null;
                // The stream is closed by try-with-resources, and any exception, including a
                // malformed URL, leaves the result null.
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    loaded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // the placeholder is shown when loading fails
                }

                VideoListAdapter.this.bitmapCache.put(url, loaded);
                return loaded;
            }
        }

        public void showBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                // A null result, from a failed download or undecodable data, shows the tinted
                // placeholder instead.
                this.imageView.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.imagePlaceholder, AppNavigation.getAppState().getPalette().getIconColor()));
            } else {
                this.imageView.setImageBitmap(bitmap);
            }

        }

        @Override
        public Object doInBackground(Object[] params) {
            // Runs on a worker thread; execute is called with a String[], so params is that array
            // and the cast holds.
            return this.loadBitmap((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread, where the ImageView may be changed.
            this.showBitmap((Bitmap) result);
        }
    }
}
