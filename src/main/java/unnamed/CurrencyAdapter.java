/*
 * Binds the currency picker rows: a "Favorites" header, the favorite codes, an "All currencies"
 * header, then the remaining codes. Each row is drawn either as a header or as a flag and label
 * with one button. The button is remove above the "All currencies" header and add below it. Both
 * buttons carry the row's code as their tag for the click listeners, and drags reorder the view's
 * favorites list.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.Collections;

public class CurrencyAdapter extends DraggableAdapter {

    public final LayoutInflater inflater;
    public final CurrencyListView listView;
    public final ChartStyle style;

    public CurrencyAdapter(CurrencyListView listView, Context context, LayoutInflater inflater, ChartStyle style) {
        super(context);
        this.listView = listView;
        this.inflater = inflater;
        this.style = style;
    }

    @Override
	public void onItemMoved(int fromPosition, int toPosition) {
        // Positions are shifted by one for the "Favorites" header at position 0. Dragging from
        // position 2 to 1 swaps favorites at indexes 1 and 0.
        Collections.swap(listView.getFavorites(), fromPosition - 1, toPosition - 1);
	}

	@Override
	public View createContentView(int position, View view, ViewGroup parent) {
		
		String item;
        
        TextView label = null;
        ImageView imgView = null;
    	ImageView removeImageButton = null;
    	ImageView addImageButton = null;
		
		// Styling and click listeners are set only when a row view is first inflated, and recycled
		// views keep them.
		if(view == null)
        {
            view = inflater.inflate(R.layout.currency_view_item, null);

            removeImageButton = (ImageView) view.findViewById(R.id.removeButton);
            addImageButton = (ImageView) view.findViewById(R.id.addButton);

            imgView = (ImageView) view.findViewById(R.id.flagView);
            label = (TextView) view.findViewById(R.id.label);
            label.setTextColor(style.getSizeConfigA());
            label.setGravity(Gravity.CENTER_VERTICAL);

            removeImageButton.setBackground(DrawableUtils.createRippleDrawable(this.style.getUpColorDefault(), this.style.getIndicatorStyle().getPressedColor()));
            removeImageButton.setImageDrawable(DrawableUtils.createTintedDrawable(R.drawable.icon_red_bar_16x16, this.style.getIndicatorStyle().getIconColor()));

            addImageButton.setImageDrawable(DrawableUtils.createTintedDrawable(R.drawable.icon_green_plus, this.style.getIndicatorStyle().getIconColor()));
            addImageButton.setBackground(DrawableUtils.createRippleDrawable(this.style.getUpColorDefault(), this.style.getIndicatorStyle().getPressedColor()));

            
            removeImageButton.setOnClickListener(new RemoveClickListener(this));
            addImageButton.setOnClickListener(new AddClickListener(this));    
        }
		
		// On a recycled view the local references are still null, so the children are looked up
		// again.
		if(label == null)
		{
			label = (TextView) view.findViewById(R.id.label);
			removeImageButton = (ImageView) view.findViewById(R.id.removeButton);
			addImageButton = (ImageView) view.findViewById(R.id.addButton);
		}
		
		item = (String)getItem(position);
		// The listeners read the code back from these tags, so the tags must be reset on every
		// bind.
		removeImageButton.setTag(item);
		addImageButton.setTag(item);
		
		if (imgView == null) {
			imgView = (ImageView) view.findViewById(R.id.flagView);
		}
		
		// Header rows are recognised by their text alone, ignoring case.
		if (item.equalsIgnoreCase("All currencies")||
			item.equalsIgnoreCase("Favorites")	) {

			label.setBackgroundColor(this.style.getIndicatorStyle().getNearBlack());
			removeImageButton.setVisibility(View.GONE);
			addImageButton.setVisibility(View.GONE);
			imgView.setVisibility(View.GONE);
			
			// Headers are indented 10 dp by scaling with the screen density.
			label.setPadding((int)(10*AbstractBaseApplication.density), 0, 0, 0);
		} else {
			// Padding, flag visibility and background are reset because a recycled view may last
			// have shown a header.
			label.setPadding(0, 0, 0, 0);
			imgView.setImageDrawable(CurrencyConverterView.flagDrawableFor(item));
			imgView.setVisibility(View.VISIBLE);
			// Color 0 is fully transparent, which clears any header background.
			label.setBackgroundColor(0);
			// Rows above the "All currencies" header are favorites and get remove, and rows below
			// get add.
			if(position < indexOfItem("All currencies"))
			{
				removeImageButton.setVisibility(View.VISIBLE);
				addImageButton.setVisibility(View.GONE);

			}
			else
			{
				removeImageButton.setVisibility(View.GONE);
				addImageButton.setVisibility(View.VISIBLE);
			}
		
		}

		label.setText(item);
		return view;
	}

}
