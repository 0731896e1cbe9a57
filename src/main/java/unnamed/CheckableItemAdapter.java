/*
 * Shows CheckableItem rows in the platform multiple-choice layout, colored and styled from the
 * theme host. It keeps its own item list instead of the ArrayAdapter's, so getItem and getCount
 * read that list and the superclass's row text comes from it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldefen.ui.views.CheckableItem;
import com.veldefen.ui.views.HoloRadioButton;

import java.util.ArrayList;
import java.util.List;

public class CheckableItemAdapter extends ArrayAdapter {

	public Context context;
	public ThemeHost themeManager;

	public List<CheckableItem> items;

	public CheckableItem selectedItem;

	/** The item of the row being bound by a subclass's getView. */
	public CheckableItem currentItem;

	/** The views of one row of a subclass's own row layout: its text and its radio button. */
	public static class ViewHolder {
		public TextView textView;
		public HoloRadioButton radioButton;
	}

	public CheckableItemAdapter(Context context, List<CheckableItem> items) {
		super(context, android.R.layout.simple_list_item_multiple_choice);
		this.context = context;

		themeManager = AppModule.getThemeHost(context);
		this.items = items;
	}

	@Override
	public CheckableItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * Returns a copy, so edits to it leave the rows unchanged; setItems keeps the given list
	 * itself.
	 */
	public List<CheckableItem> getItems() {
		return new ArrayList<CheckableItem>(items);
	}

	public void setItems(List<CheckableItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Every row reports -1, matching hasStableIds returning false.
	 */
	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = super.getView(position, v,
				parent);
		ChartStyle theme = themeManager.getPresenter();

		view.setBackgroundColor(theme.getDecimals());

		// The cast holds because the multiple-choice row layout is a single text view.
		TextView textView = (TextView) view;
		AppModule.applyTextStyle(textView, themeManager);

		textView.setTextColor(theme.getSizeConfigA());

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
