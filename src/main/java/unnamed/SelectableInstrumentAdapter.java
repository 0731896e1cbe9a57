/*
 * List adapter for instruments the user can tick on or off, with a text filter over a separate
 * source list. Rows are bound in getView, and each row's check icon toggles the item's selected
 * flag and keeps selectedItems in step. notifyDataSetChanged rebuilds selectedItems from the
 * displayed items. The filter matches against sourceItems, records every match in filteredItems,
 * shows at most five of them and then notifies the listener. setSourceItems must be called before
 * filtering yields anything.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to manage selected and de-selected items
 *
 */

public class SelectableInstrumentAdapter extends BaseListAdapter
{

	public Context context;

	/**
	 * Selected items among those displayed; changed by row clicks and rebuilt on each
	 * notifyDataSetChanged.
	 */
	public List<SelectableInstrument> selectedItems;

	public InstrumentsController.FilterListener listener;

	/** Items the filter searches. */
	public List<SelectableInstrument> sourceItems;
	/** Result of the last filtering. */
	public List<SelectableInstrument> filteredItems;

	public static class ViewHolder
	{
		public TextView nameLabel, subtitleLabel, detailLabel;
		public ImageView checkIcon;

	}

	public SelectableInstrumentAdapter(Context context)
	{
		super(context);

		this.context = context;
		selectedItems = new ArrayList<SelectableInstrument>();

	}

	/**
	 * Tells the list that not every row is enabled, so it checks each position separately.
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		ViewHolder holder;
		if (convertView == null)
		{
			// New rows are inflated, styled and given the unselected tinted add icon once; the
			// holder stored in the row tag saves repeated findViewById lookups when the row is
			// reused.
			rowView = View.inflate(getContext(), LayoutRes.instrumentSelectRow, null);
			holder = new ViewHolder();
			holder.nameLabel = (TextView) rowView.findViewById(ViewIds.instrumentName);
			AppModule.styleTitle(holder.nameLabel, AppGlobals.getAppInstance());

			holder.subtitleLabel = (TextView) rowView.findViewById(ViewIds.instrumentSubtitle);
			AppModule.styleText(holder.subtitleLabel, AppGlobals.getAppInstance());

			holder.detailLabel = (TextView) rowView.findViewById(ViewIds.instrumentDetail);
			AppModule.styleText(holder.detailLabel, AppGlobals.getAppInstance());

			holder.checkIcon = (ImageView) rowView.findViewById(ViewIds.checkIcon);
			holder.checkIcon.setImageDrawable(DrawableUtils.createTintedDrawable(DrawableRes.addInstrument, AppNavigation.getAppState().getTheme().getIconColor()));
			holder.checkIcon.setTag("ADD");
			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}

		final SelectableInstrument item = (SelectableInstrument) getItem(position);
		// title
		if (item.kind !=0 && item.kind !=-1) {
			// Any kind other than 0 and -1, such as 3, gets the shared other-kind label; kinds 0
			// and -1 each get their own suffix below.
			holder.nameLabel.setText(item.name + " (" + AbstractBaseApplication.resources.getString(StringRes.kindOtherLabel)+ ")");

		}

		else {
			if(item.kind==0) {
				holder.nameLabel.setText(item.name + " (" + AbstractBaseApplication.resources.getString(StringRes.kindZeroLabel) + ")");
			} else if(item.kind==-1) {
				holder.nameLabel.setText(item.name + " (" + AbstractBaseApplication.resources.getString(StringRes.kindMinusOneLabel) + ")");
			}
		}
		// detail
		holder.detailLabel.setText(item.detailStart + " - " + item.detailEnd);
		// subtitle
		holder.subtitleLabel.setText(item.subtitle);

		// Make adjustment based on item status.
		if (item.isSelected())
		{
			// Looks up a drawable named after the lowercased app state name; getIdentifier returns
			// 0 when none exists, so the base check-on drawable is used instead.
			int nr = this.context.getResources()
					.getIdentifier(AppNavigation.getAppState().getName().toLowerCase() + "_btn_check_on_holo_dark_bordeless", "drawable", this.context.getPackageName());
			if (nr == 0)
				nr = BaseDrawables.checkOn;
			Drawable d = this.context.getResources().getDrawable(nr);
			holder.checkIcon.setImageDrawable(d);
		}
		else
		{
			holder.checkIcon.setImageDrawable(DrawableUtils.createTintedDrawable(DrawableRes.addInstrument, AppNavigation.getAppState().getTheme().getIconColor()));
		}

		final ViewHolder capturedHolder = holder;
		// The listener is reattached on every bind, because a recycled row would otherwise still
		// toggle the item it showed before.
		holder.checkIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggle selected/de-selected state.
				if (!item.isSelected())
				{
					int nr = context.getResources()
							.getIdentifier(AppNavigation.getAppState().getName().toLowerCase() + "_btn_check_on_holo_dark_bordeless", "drawable", context.getPackageName());
					if (nr == 0)
						nr = BaseDrawables.checkOn;
					Drawable d = context.getResources().getDrawable(nr);

					capturedHolder.checkIcon.setImageDrawable(d);
					item.setSelected(true);
					// Adding and removing here keep selectedItems matching the item flags without
					// waiting for a data-set refresh.
					selectedItems.add(item);

				}
				else
				{
					capturedHolder.checkIcon.setImageDrawable(DrawableUtils.createTintedDrawable(DrawableRes.addInstrument, AppNavigation.getAppState().getTheme().getIconColor()));
					item.setSelected(false);
					selectedItems.remove(item);
				}
			}
		});

		// set background highlight
		highlightRow(position, rowView);
		return rowView;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Recomputes the selection from the displayed items only, so selected items outside
		// getItems are dropped from this list, though their flags stay set.
		selectedItems.clear();
		List<SelectableInstrument> allItems = this.getItems();
		for (SelectableInstrument i : allItems)
		{
			if (i.isSelected())
			{
				selectedItems.add(i);
			}
		}
		super.notifyDataSetChanged();

	}

	public List<SelectableInstrument> getSourceItems()
	{
		return sourceItems;
	}

	public List<SelectableInstrument> getSelectedItems()
	{
		return selectedItems;
	}

	public Filter getFilter()
	{
		return new Filter()
		{

			@Override
			public FilterResults performFiltering(CharSequence constraint)
			{
				// Android runs this on a worker thread and later runs publishResults on the UI
				// thread.
				FilterResults results = new FilterResults();
				ArrayList<SelectableInstrument> filtered = new ArrayList<SelectableInstrument>();
				// Matching is a case-insensitive substring test on name, subtitle and both detail
				// fields; a null source list yields an empty result.
				String filterString = constraint.toString().toLowerCase();

				List<SelectableInstrument> baseList = getSourceItems();
				if (baseList != null)
				{
					for (int i = 0; i < baseList.size(); i++)
					{
						SelectableInstrument item = baseList.get(i);
						if (item.name.toLowerCase().contains(filterString) ||
						    item.subtitle.toLowerCase().contains(filterString) ||
						    item.detailStart.toLowerCase().contains(filterString) ||
						    item.detailEnd.toLowerCase().contains(filterString)) {
							filtered.add(item);
						}
					}
				}
				results.count = filtered.size();
				results.values = filtered;
				// The full match list is kept here even when only five are shown.
				setFilteredItems(filtered);

				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results)
			{
				clearItems();
				ArrayList<SelectableInstrument> a = (ArrayList<SelectableInstrument>) results.values;
				// Show at most 5 items
				if (a.size() >= 5)
				{
					// With eight matches, subList(0, 5) shows the first five while
					// getFilteredItems still returns all eight.
					getItems().addAll(a.subList(0, 5));
				}
				else
				{
					getItems().addAll(a);
				}
				// Refreshing before the listener runs means selectedItems already reflects the new
				// rows when onFilterApplied is called.
				notifyDataSetChanged();
				if (listener != null)
				{
					listener.onFilterApplied();
				}
			}
		};
	}

	public List<SelectableInstrument> getFilteredItems()
	{

		return filteredItems;
	}

	public void setSourceItems(List<SelectableInstrument> sourceItems)
	{
		this.sourceItems = sourceItems;
	}

	public void setFilteredItems(List<SelectableInstrument> filteredItems)
	{
		this.filteredItems = filteredItems;
	}

	public void setListener(InstrumentsController.FilterListener listener)
	{
		this.listener = listener;
	}

}
