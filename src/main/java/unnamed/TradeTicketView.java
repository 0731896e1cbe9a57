/*
 * Ticket form for one quote. The constructor creates every label and input at once. getView lays
 * them out into a vertical layout on first call and caches it, and onResult refreshes the
 * last-price label and seeds the price. buildTransaction reads the current input values into a
 * Transaction. The inner SideSelector holds the chosen side and, through setInputsEnabled,
 * disables the numeric and expiry inputs while Watch is chosen.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldefen.portfolio.model.Transaction;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.HoloRadioButton;

public class TradeTicketView implements ResultListener {

    public final Context context;

    public View contentView;
    public TextView symbolLabel;
    public TextView lastPriceLabel;

    public TextView notesLabel;
    public EditText notesInput;

    public SideSelector sideSelector;
    public ValueSliderControl quantityInput;
    public LabeledSlider priceInput;
    public LabeledSlider stopPriceInput;
    public ExpiryDateField expiryInput;

    public final Quote2 quote;

    public TradeTicketView(final Context context, final Quote2 quote) {
        this.context = context;
        this.quote = quote;
        // Views are built here so onResult and buildTransaction can be used before getView is ever
        // called.
        buildViews();
    }

    private void buildViews() {
        symbolLabel = new TextView(context);
        ViewStyles.applyDefaultTheme(symbolLabel);

        symbolLabel.setText(quote.getBasicQuote().getName());
        symbolLabel.setMaxLines(2);

        lastPriceLabel = new TextView(context);
        lastPriceLabel.setText("(Last) N/A");
        ViewStyles.applyDefaultTheme(lastPriceLabel);

        sideSelector = new SideSelector(context);
        quantityInput = new ValueSliderControl(context, null, 1.0, 0.01);
        quantityInput.setLabel(context.getString(StringRes.quantity));

        priceInput = new LabeledSlider(context, null, 0.01, 2);
        priceInput.setLabel(context.getString(StringRes.price));

        stopPriceInput = new LabeledSlider(context, null, 0.1, 1);
        stopPriceInput.setLabel(context.getString(StringRes.stopPrice));

        expiryInput = new ExpiryDateField(context, null);
        expiryInput.setLabel(context.getString(StringRes.expiryDate));
        expiryInput.setButtonVisible(false);

        notesLabel = new TextView(context);
        notesLabel.setText(StringRes.notes);
        ViewStyles.applyDefaultTheme(notesLabel);

        notesInput = new HoloEditText(context);
    }

    @Override
    public void onResult(final Quote2 quote) {
        // With no source the label falls back to N/A.
        if (quote.getSource() == null) {
            lastPriceLabel.setText("(Last) N/A");
        } else {
            lastPriceLabel.setText("(Last) " + quote.getSource().labelOf((short) 6));
            // The price is seeded only while it is still 0.0, so a value already entered is never
            // overwritten; for example, a label of "1.25" sets 1.25, while a non-numeric label
            // throws NumberFormatException, which is ignored and leaves the price at 0.0.
            if (priceInput.getValue() == 0.0) {
                try {
                    priceInput.setValueSilently(Double.parseDouble(quote.getSource().labelOf((short) 6)));
                } catch (NumberFormatException e) {
                }
            }
        }
    }


    /**
     * Both children have width 0, so the weights split the row; with weights summing to 0.95, the
     * label gets about 26% and the input about 74%.
     */
    public final LinearLayout buildRow(View label, View input) {
        final LinearLayout side = new LinearLayout(context);
        side.setOrientation(LinearLayout.HORIZONTAL);
        side.setGravity(Gravity.CENTER_VERTICAL);
        side.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f));
        side.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.70f));
        return side;
    }

    /**
     * Blank notes become null, the label is always empty, and the side may be null if the radio
     * group reported an unknown id.
     */
    public Transaction buildTransaction() {
        String notes = notesInput.getText().toString();
        return new Transaction.Builder()
                .type(sideSelector.side)
                .quantity(quantityInput.getValue())
                .price(priceInput.getValue())
                .stopPrice(stopPriceInput.getValue())
                .date(expiryInput.getDate().getTime())
                .notes(StringUtils3.isBlank(notes) ? null : notes)
                .label("")
                .build();
    }

    public View getView() {
        // Built only once; later calls return the same view, so its rows are never added twice.
        if (contentView == null) {
            contentView = new LinearLayout(context);
            final LinearLayout layout = (LinearLayout) contentView;

            layout.setOrientation(LinearLayout.VERTICAL);
            // Sizes are in dp scaled by density; at density 2.0 the padding is 10 px and each row
            // is 96 px tall.
            final int padding = (int) (5 * AbstractBaseApplication.density);
            layout.setPadding(padding, padding, padding, padding);

            layout.addView(buildRow(symbolLabel, lastPriceLabel),
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) (48 * AbstractBaseApplication.density)));

            layout.addView(sideSelector);
            layout.addView(quantityInput.getView());
            layout.addView(priceInput.getView());
            layout.addView(stopPriceInput.getView());
            layout.addView(expiryInput.getView());
            layout.addView(buildRow(notesLabel, notesInput),
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) (48 * AbstractBaseApplication.density)));

            // Filled from the stored quote once the rows exist.
            onResult(quote);
        }

        return contentView;
    }

    public final void setInputsEnabled(Transaction.Type side) {
        // Only WATCH disables the inputs; any other side, including null, enables them, and the
        // side selector and notes stay editable.
        boolean mode = !(side == Transaction.Type.WATCH);
        quantityInput.setEnabled(mode);
        priceInput.setEnabled(mode);
        stopPriceInput.setEnabled(mode);
        expiryInput.setEnabled(mode);
    }


    /**
     * Inner class so its listener can call setInputsEnabled on the enclosing ticket.
     */
    public class SideSelector extends LinearLayout {

        /**
         * Starts as BUY, so the buy button is checked first.
         */
        public Transaction.Type side = Transaction.Type.BUY;
        public RadioGroup group;

        public SideSelector(final Context context) {
            super(context);
            buildButtons();
        }

        public final void buildButtons() {
            final Context context = getContext();
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            // An empty label takes the same 0.25 weight as the row labels so the radio group lines
            // up with the other inputs.
            addView(ViewStyles.createLabel(context, ""), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f));

            group = new RadioGroup(context);
            group.setOrientation(LinearLayout.HORIZONTAL);

            addView(group, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));

            final HoloRadioButton buyButton = new HoloRadioButton(context);
            buyButton.setText(AbstractBaseApplication.resources.getString(StringRes.buy));
            // Ids 1 to 3 must match the checks in the listener below.
            buyButton.setId(0x01);

            final HoloRadioButton sellButton = new HoloRadioButton(context);
            sellButton.setText(AbstractBaseApplication.resources.getString(StringRes.sell));
            sellButton.setId(0x02);

            final HoloRadioButton watchButton = new HoloRadioButton(context);
            watchButton.setText("Watch");
            watchButton.setId(0x03);

            // Add order sets the on-screen order, sell before buy, and is independent of the ids.
            group.addView(sellButton);
            group.addView(buyButton);
            group.addView(watchButton);

            // The button is checked before the listener is attached, so setInputsEnabled is not
            // called here and the inputs start enabled.
            if (side == Transaction.Type.SELL) {
                sellButton.setChecked(true);
            } else if (side == Transaction.Type.BUY) {
                buyButton.setChecked(true);
            } else {
                watchButton.setChecked(true);
            }

            group.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == 0x01) {
                    side = Transaction.Type.BUY;
                } else if (checkedId == 0x02) {
                    side = Transaction.Type.SELL;
                } else if (checkedId == 0x03) {
                    side = Transaction.Type.WATCH;
                } else {
                    // Any other id, such as -1 when the group is cleared, leaves no side.
                    side = null;
                }
                setInputsEnabled(side);
            });

        }

    }


}
