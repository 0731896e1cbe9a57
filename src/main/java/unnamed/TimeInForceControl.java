/*
 * Shows a labelled spinner for choosing an order time-in-force and keeps the chosen value. The
 * control owns the current selection and the listener, and its inner view holds the list the
 * spinner is bound to. A user's pick flows from the spinner's item listener through
 * setSelectedType to the TimeInForceListener. Programmatic changes go through applySelection or
 * setOptions, which move the spinner without calling the listener themselves.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.List;

public class TimeInForceControl implements ViewProvider {
    public OrderTimeInForceType selectedType;
    public List options;
    public TimeInForceListener listener;

    public TimeInForceView view;

    /**
     * The view is built before options and selection are applied, because selectType needs the
     * spinner's adapter.
     */
    public TimeInForceControl(Context ctx, TimeInForceListener listener, OrderTimeInForceType type, List options) {
        this.selectedType = type;
        this.options = options;
        this.listener = listener;

        // Init view
        view = new TimeInForceView(ctx);
        view.setOptions(this.options);
        view.selectType(selectedType);
    }


    // Properties ===================================================================================

    public OrderTimeInForceType getSelectedType() {
        return selectedType;
    }

    public List getOptions() {
        return options;
    }


    // Helper Methods ===============================================================================

    public final void setSelectedType(OrderTimeInForceType type) {
        selectedType = type;
        if (listener != null) listener.onTimeInForceChanged(type);
    }

    /**
     * Programmatic selection: unlike setSelectedType, it does not call the listener here.
     */
    public void applySelection(OrderTimeInForceType type) {
        selectedType = type;
        view.selectType(type);
    }

    public void setSpinnerMinWidth(int width) {
        HoloSpinner spin = view.getSpinner();
        spin.setMinimumWidth(width);
    }

    public void setOptions(List options) {
        // A null list is replaced by an empty one so the size check and the view's refill still
        // work; an empty list keeps the previous selectedType.
        if (options != null) {
            this.options = options;
        } else {
            this.options = new ArrayList();
        }

        view.setOptions(this.options);

        // A non-empty list always reselects its first entry; for example, options [A, B] select A
        // even if B was chosen before.
        if (this.options.size() > 0) {
            applySelection((OrderTimeInForceType) this.options.get(0));
        }
    }

    // Interfaces ===================================================================================

    @Override
    public View getView() {
        return view;
    }

    // Inner Classes ================================================================================

    public class TimeInForceView extends LinearLayout {
        /**
         * Inner (non-static) class, so the item listener can reach TimeInForceControl.this;
         * options is the view's own list, passed to bindSpinner and refilled in place by
         * setOptions.
         */
        public HoloSpinner spinner;
        public List options;

        public TimeInForceView(Context context) {
            super(context);
            // Created before buildLayout, which hands this list to the spinner.
            this.options = new ArrayList();

            buildLayout();
        }

        public HoloSpinner getSpinner() {
            return spinner;
        }

        public final void buildLayout() {
            setOrientation(LinearLayout.HORIZONTAL);
            Context ctx = getContext();

            TextView nameText = ViewStyles.createLabel(ctx, AbstractBaseApplication.resources.getString(StringRes.timeInForceLabel));

            Resources r = getContext().getResources();

            // The label takes weight 0.25 and a left margin of fieldMargin; getDimension returns
            // pixels as a float, and the cast truncates them.
            LayoutParams nameTextLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.25f);
            nameTextLP.leftMargin = (int) r.getDimension(DimenRes.fieldMargin);
            addView(nameText, nameTextLP);

            LayoutParams spinnerLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            spinnerLP.rightMargin = (int) r.getDimension(DimenRes.fieldMargin);
            // Picks made in the spinner are forwarded to the outer control's setSelectedType,
            // which stores them and notifies the listener.
            spinner = HoloSpinner.bindSpinner(ctx, options, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    OrderTimeInForceType typ = (OrderTimeInForceType) adapterView.getItemAtPosition(i);
                    TimeInForceControl.this.setSelectedType(typ);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            }, spinner, -1, HoloSpinner.SpinnerAlignment.CENTER_PADDING);

            this.addView(spinner, spinnerLP);
        }

        public void selectType(OrderTimeInForceType type) {
            // ArrayAdapter.getPosition returns -1 for a type that is not in the list.
            ArrayAdapter adp = (ArrayAdapter) spinner.getAdapter();
            spinner.setSelection(adp.getPosition(type));
        }

        public void setOptions(List types) {
            // Clears and refills the same list instead of replacing it, then notifies the
            // spinner's adapter of the change.
            this.options.clear();
            if (types != null) {
                this.options.addAll(types);
            }

            ArrayAdapter adp = (ArrayAdapter) spinner.getAdapter();
            adp.notifyDataSetChanged();
        }
    }


    /**
     * Receives each time-in-force chosen in the spinner; it is not called for applySelection or
     * setOptions.
     */
    public interface TimeInForceListener {
        void onTimeInForceChanged(OrderTimeInForceType orderTimeInForce);
    }
}
