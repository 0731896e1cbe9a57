/*
 * Spinner that answers touches by building a list of click actions from its adapter, one per item,
 * and handing them to a GridPopup anchored to the touched view. A press marks the view pressed.
 * The release clears that state and builds the actions, and each action's performAction sets the
 * spinner's selection to the index it was created with.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerSpinner extends AppCompatSpinner {

	public final FormattedArrayAdapter itemAdapter;
	
	public ItemPickerSpinner(Context context, int resourceId, int selectedIndex, List itemList,
			ObjectLabeler formatter, int chartTypeId) {
		super(context);
		// The adapter receives selectedIndex while the spinner's own selection is set from
		// chartTypeId, so the two values are set independently.
		itemAdapter = new FormattedArrayAdapter(context, resourceId, selectedIndex, itemList, formatter, null);
		setAdapter(itemAdapter);
		setSelection(chartTypeId);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v, event, adapterOf(ItemPickerSpinner.this));
			}
		});
	}

	public FormattedArrayAdapter getItemAdapter() {
		return itemAdapter;
	}

	public final boolean handleTouch(View anchor, MotionEvent event, FormattedArrayAdapter adapter) {
		// Only down and up are consumed; move, cancel and any other action return false and fall
		// through to the spinner's default touch handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			anchor.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			anchor.setPressed(false);
			showPopupMenu(anchor, adapter);
		} else {
			return false;
		}

		return true;
	}
	
	public final void showPopupMenu(View anchor, FormattedArrayAdapter adapter) {
		List<AbstractClickAction> items = new ArrayList<>();
		ObjectLabeler formatter = adapter.getFormatter();
		
		for(int i = 0; i < adapter.getCount(); i++) {
			final Object item = adapter.getItem(i);
			boolean isSelected = this.getSelectedItemPosition() == i;
			// The third argument is the item index i; performAction casts its context argument to
			// Integer and selects that position.
			items.add(new AbstractClickAction(formatter.toLabel(item), isSelected, i){
				@Override
				public void performAction(Object context) {
					selectPosition((Integer)context);
				}
				public void selectPosition(Integer position) {
					ItemPickerSpinner.this.setSelection(position);					
				}
			  });
		}
		
		GridPopup dialogMenu = new GridPopup(getContext(), anchor);
		dialogMenu.setOutsideTouchable(true);
		dialogMenu.setPortraitItems(items, 0);
		dialogMenu.hide();
	}

	@Override
	public Object getSelectedItem() {
		// Resolves the item through this spinner's own adapter at the current position.
		int position = getSelectedItemPosition();
		return itemAdapter.getItem(position);
	}

	public static FormattedArrayAdapter adapterOf(ItemPickerSpinner view) {
		return view.itemAdapter;
	}
	
}
