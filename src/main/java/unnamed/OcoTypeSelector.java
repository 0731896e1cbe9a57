/*
 * Shows each OrderType as a horizontal row of equal-width radio buttons, checks the one passed in,
 * and records the user's later picks in selectedType, passing each one on to the listener. A
 * button's id is its index in OrderType.getAll() plus one, and the change handler maps the id back
 * the same way. The OCO button is kept in newGroupButton so that hideNewGroupOption can remove it
 * from the row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veldefen.ui.trading.OrderType;

/**
 * Picks the kind of order the order panel builds: market, entry or OCO (a new group of linked
 * orders). The listener hears each choice the user makes.
 */
public class OcoTypeSelector implements ViewProvider {

    public RadioGroup group;
    public OrderType selectedType;
    public OrderTypeListener listener;
    public RadioButton newGroupButton;

    public OcoTypeSelector(Context context, OrderTypeListener listener, OrderType selectedType) {
        this.listener = listener;
        this.selectedType = selectedType;
        group = new RadioGroup(context);
        group.setOrientation(LinearLayout.HORIZONTAL);
        OrderType[] types = OrderType.getAll();
        for (int i = 0; i < types.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1, so an id below 1 (such as the group's cleared state) never maps to a
            // type.
            button.setId(i + 1);
            // The first letter is kept and the rest is lower-cased, so a name ENTRY shows as
            // Entry; OCO keeps its capitals.
            button.setText(types[i] == OrderType.OCO ? "OCO" : types[i].name().charAt(0) + types[i].name().substring(1).toLowerCase());
            group.addView(button, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (types[i] == OrderType.OCO) {
                newGroupButton = button;
            }
            // The button is checked before the change listener is attached, so the starting type
            // is not reported to the listener.
            if (types[i] == selectedType) {
                button.setChecked(true);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId < 1) {
                    return;
                }
                // Id 3 maps back to getAll()[2], so this depends on getAll returning the same
                // order as in the constructor.
                OcoTypeSelector.this.selectedType = OrderType.getAll()[checkedId - 1];
                if (OcoTypeSelector.this.listener != null) {
                    OcoTypeSelector.this.listener.onOrderTypeChanged(OcoTypeSelector.this.selectedType);
                }
            }
        });
    }

    public OrderType getSelectedType() {
        return selectedType;
    }

    /**
     * Hides the OCO choice, for accounts that cannot open a new OCO group with new orders.
     */
    public void hideNewGroupOption() {
        newGroupButton.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return group;
    }

    public interface OrderTypeListener {
        void onOrderTypeChanged(OrderType type);
    }
}
