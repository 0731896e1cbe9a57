/*
 * List adapter that shows a page of news rows plus an optional load-more row at the end.
 * replaceItems copies at most one page of the given news into items and, when the page is full and
 * more could exist, appends a placeholder row. getView binds a row to each item: placeholders show
 * a centered status message, while real items take their alignment, colors and labels from the
 * filter settings found for their cleaned source name. The view mode caps how many items are kept
 * and picks the row background.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.news.NewsListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAdapter extends BaseAdapter {
	public NewsListView listView;
	public LayoutInflater inflater;
	public List items = new ArrayList();
	public static class ViewHolder {
		public TextView titleView;
		public TextView sourceView;
		public TextView timeView;
	}
	public String emptyMessage;
	/**
	 * Read from the same setting as viewMode's initial value.
	 */
	public int maxItems = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getCapacity();
	public int layoutResId;
	/**
	 * Starts at the configured capacity, but the constructor always replaces it with the mode
	 * argument; replaceItems uses it as the upper bound on copied items, and getView uses the
	 * value 2 to pick the even-row color.
	 */
	public int viewMode = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getCapacity();
	/**
	 * Page size used both to stop copying and to decide whether a load-more row is added.
	 */
	public int pageLength = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getPriority();
	public int pageIndex = 1;
	public boolean showLoadMore = true;
	public boolean autoLoad = true;
	public boolean loading = false;
	public int selectedPosition = -1;
	public NewsListAdapter(Context context, int layoutResId, NewsListView listView, int mode) {
		super();
		// Registers itself on the list view before anything else, so the view can reach this
		// adapter.
		listView.newsAdapter = this;
		this.listView = listView;
		this.viewMode = mode;
		this.inflater = LayoutInflater.from(context);
		this.emptyMessage = context.getResources().getString(StringRes.news_load_more);
		this.layoutResId = layoutResId;
		ViewStyles.applyListStyle(listView);
	}
	@Override
	public NewsItem getItem(int position) {
		return (NewsItem)items.get(position);
	}
	/**
	 * Rebuilds items from the given news. It copies in order and stops at pageIndex times
	 * pageLength or at viewMode, whichever comes first. With pageLength 20, pageIndex 1 and
	 * viewMode 50, 35 news items give 20 rows plus a load-more row, because 20 is a multiple of 20
	 * and below 50. pageLength must be non-zero whenever any item is copied, because size %
	 * pageLength is evaluated. When the list view ignores global news, the caller's list is
	 * cleared afterwards.
	 */
	public void replaceItems(List newsItems) {
		if(!(listView.ignoreGlobalNews)){
			items = new ArrayList();
		}
		
		// If there is some item, check if the loadmore item needs to be removed
		if(items.size() > 1){
			NewsItem lastItem = (NewsItem)items.get(this.items.size()-1);
			if(lastItem.empty){
				items.remove(lastItem);
			}
		}
		items.clear();
		int count = 0;
		
		Iterator it = newsItems.iterator();
		while (it.hasNext()) {
			NewsItem nextQuote = (NewsItem)it.next();
			count++;
			items.add(nextQuote);
			
			// Stop at the end of the current page or at the maximum
			if(count == pageIndex * pageLength || count == viewMode){
				break;
			}
		}
		
		final int size = items.size();
		
		if( size != 0 && size % pageLength == 0 && size < viewMode && showLoadMore){
			// The placeholder built from null is the extra last row that getView shows as the
			// load-more or no-more message.
			items.add(new NewsItem(null));
		}
		
		// Ensure the old news items are cleared
		if(listView.ignoreGlobalNews){
			newsItems.clear();
		}
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItem each = (NewsItem)items.get(position);
		
		ViewHolder holder = null;
		// Finds the child views and applies colors and typefaces only when a new row is inflated;
		// recycled rows reuse the holder stored in the tag, so this styling runs once per row
		// view. The source and time views are optional in the layout, but the title view is
		// required.
		if(convertView == null){
			convertView = inflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(ViewIds.news_title);
			holder.sourceView = (TextView) convertView.findViewById(ViewIds.news_source);
			holder.timeView = (TextView) convertView.findViewById(ViewIds.news_time);
			if(holder.sourceView != null){
				holder.sourceView.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
				if(AbstractBaseApplication.getRegularTypeface() != null){
					holder.sourceView.setTypeface(AbstractBaseApplication.getRegularTypeface());
				}
			}
			if(holder.timeView != null){
				holder.timeView.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
				if(AbstractBaseApplication.getRegularTypeface() != null){
					holder.timeView.setTypeface(AbstractBaseApplication.getRegularTypeface());
				}
			}
			holder.titleView.setTextColor(AppNavigation.getAppState().getTextColor());
			if(AbstractBaseApplication.getBoldTypeface() != null){
				holder.titleView.setTypeface(AbstractBaseApplication.getBoldTypeface());
			}
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Hide the auto load indicator
		View autoLoadView = convertView.findViewById(ViewIds.news_auto_load);
		if(autoLoadView != null){
			autoLoadView.setVisibility(View.GONE);
		}
		
		if(each.empty){
			// The placeholder shows the no-more text once the list view has loaded everything, and
			// otherwise shows the load-more message loaded in the constructor.
			if(listView.allLoaded){
				holder.titleView.setText(StringRes.news_no_more);
			}
			else{
				holder.titleView.setText(emptyMessage);
			}

			if(holder.sourceView != null){
				holder.sourceView.setText("");
			}
			if(holder.timeView != null){
				holder.timeView.setText("");
			}
			
			holder.titleView.setGravity(Gravity.CENTER);
			convertView.setBackgroundColor(AbstractBaseApplication.resources.getColor(android.R.color.transparent));
		}
		else{

			String sourceName = each.getSource();
			
			// Cuts out the part from '#' up to the first '|' and keeps the rest, so "Wire#3|EN"
			// becomes "Wire|EN"; a name containing '#' must also contain '|', or substring gets -1
			// and throws.
			if(sourceName.contains("#")){
				sourceName = sourceName.substring(0,sourceName.indexOf('#'))+sourceName.substring(sourceName.indexOf('|'));
			}

			// A JSON block inside the source name may give the preferred source
			String preferredSource = null;
			int startIndex = sourceName.indexOf("{");
			int endIndex = sourceName.lastIndexOf("}") + 1;
			
			// A JSON block between the first '{' and the last '}' is removed from the name, and
			// its "source" value, if present, is put in front. "Feed{\"source\":\"Wire\"}" becomes
			// "WireFeed". If parsing fails, the block is simply dropped.
			if(startIndex != -1 && endIndex != 0){
				try {
					JSONObject jsonSrc = new JSONObject(sourceName.substring(startIndex, endIndex));
					preferredSource = jsonSrc.getString("source");
				} catch (JSONException e) {
					
				}
				
				if(preferredSource != null){
					sourceName = preferredSource+sourceName.substring(0,startIndex)+sourceName.substring(endIndex,sourceName.length());
				}
				else{
					sourceName = sourceName.substring(0,startIndex)+sourceName.substring(endIndex,sourceName.length());
				}
			}
			
			FilterSettings filterSettings = AppEnvironment2.getInstance().getNetworkConfig().findParameter(sourceName);
			
			// Falls back to the raw source when the cleaned name has no settings, and resets
			// sourceName so the label lookup below also uses the raw name.
			if (filterSettings == null) {
				sourceName = each.getSource();
				filterSettings = AppEnvironment2.getInstance().getNetworkConfig().findParameter(each.getSource());
			}

			// Enabled settings right-align the title and the time view, and visible settings
			// switch both secondary views to the highlight color. With no settings found,
			// everything stays left-aligned in the secondary text color.
			if(filterSettings!=null && filterSettings.getEnabled()){
				holder.titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			else{
				holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			
			holder.titleView.setText(Html.fromHtml(each.getKey()));
			
			if(holder.sourceView != null){
				// The view found as news_source shows the item's relative age, while the time view
				// below shows the source.
				holder.sourceView.setText(each.getRelativeAge());
				if(filterSettings!=null && filterSettings.getVisible()){
					holder.sourceView.setTextColor(AppNavigation.getAppState().getSizeConfigC());
				}
				else{
					holder.sourceView.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
				}
			}
			
			if(holder.timeView != null){
				// The item's own code is shown only when it has one and the settings are marked
				// dirty; otherwise the label configured for the source name is shown.
				if(each.getPblCode() != null && filterSettings!=null && filterSettings.getDirty()){
					holder.timeView.setText("| "+each.getPblCode());
				}
				else{
					holder.timeView.setText("| "+AppEnvironment2.getInstance().getNetworkConfig().getParameterLabel(sourceName));
				}
				if(filterSettings!=null && filterSettings.getVisible()){
					holder.timeView.setTextColor(AppNavigation.getAppState().getSizeConfigC());
				}
				else{
					holder.timeView.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
				}
				if(filterSettings!=null && filterSettings.getEnabled()){
					holder.timeView.setGravity(Gravity.RIGHT);
				}
				else{
					holder.timeView.setGravity(Gravity.LEFT);
				}	
			}

			// A view mode of 2 paints news rows with the even-row color, and every other mode uses
			// the plain background.
			if(this.viewMode == 2){
				convertView.setBackgroundColor(AppNavigation.getAppState().getEvenRowColor());
			}
			else{
				convertView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
			}
		}
		
		return convertView;
	}
}
