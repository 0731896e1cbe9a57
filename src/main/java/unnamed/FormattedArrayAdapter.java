package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Overrides standard array adapter class to make sure that the text
 * label in the resource has a label linked to the object set to it
 * usually this resource is a list cell or a dropdown
 */
 public class FormattedArrayAdapter extends ArrayAdapter
{

    /**
     * Supplies each row's label in place of the item's toString.
     */
    public final ObjectLabeler formatter;
    public final int		textViewId;
    public final Integer gravity;    

    public FormattedArrayAdapter(
        Context context,
        int resource,
        int textViewId,
        List objects,
        ObjectLabeler formatter,
        Integer gravity
    ) {
        super(context, resource, textViewId, objects);
        this.formatter = formatter;      
        this.textViewId = textViewId;   
        this.gravity = gravity;
    }

    public final ObjectLabeler getFormatter()
    {
        return formatter;
    }
    
    public final void bindText(View view, Object dropdownItem)
    {
    	// The row layout must contain textViewId, or findViewById returns null and setText throws.
    	TextView tv = (TextView) view.findViewById(textViewId);
        tv.setText(formatter.toLabel(dropdownItem));
        // A null gravity keeps whatever gravity the layout defines.
        if (gravity != null) {
        	tv.setGravity(gravity);
        }
    }

    @Override
    public final View getDropDownView(int position, View recycledView, ViewGroup parent) {	
        // The superclass fills the text with toString. bindText then overwrites it with the
        // formatter label.
        View view = super.getDropDownView(position, recycledView, parent);
        Object dropdownItem = getItem(position);
        bindText(view, dropdownItem);
        return view;
    }

    @Override
    public final View getView(int position, View recycledView, ViewGroup parent)
    {    
        View view = super.getView(position, recycledView, parent);
        Object dropdownItem = getItem(position);
        bindText(view, dropdownItem);
        // Only main rows carry the item as a tag; dropdown rows do not.
        view.setTag(dropdownItem);
        return view;
    }
}
