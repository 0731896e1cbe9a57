/*
 * Builds a horizontal row with a Type label and a radio group that picks the stop side, and keeps
 * the chosen OrderSide in the outer object. The row starts active, with Stop-If-Offered and
 * Stop-If-Bid buttons. Checking offered sets BUY, checking bid sets SELL, and any other checked
 * id, such as the lone inactive button's, sets null. showSideInactive and showSideActive swap
 * those buttons in and out of the group, and enabling the row or the group passes on to their
 * children.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.views.HoloRadioButton;

public class StopSideView  implements ViewProvider {

    public StopTypeView view;
    public OrderSide side;

    public StopSideView(Context context, OrderSide order, SelectorHost handler) {
        super();
        // side is assigned before the view is built because showActive, which runs during
        // construction, reads getSide to pick the checked button.
        side = order;

        view = new StopTypeView(context);
    }

    public OrderSide getSide() {
        return side;
    }

    @Override
    public View getView() {
        return view;
    }

    public final void setSide(OrderSide value) {
        side = value;
    }

    public interface SelectorHost {
    }

    public class StopTypeView extends LinearLayout {

        public RadioGroup radioGroup;
        public RadioButton offeredButton;
        public RadioButton bidButton;
        public HoloRadioButton inactiveButton;

        public StopTypeView(Context context) {
            super(context);
            buildLayout();
        }

        public final void buildLayout() {
            Context context = getContext();

            setOrientation(LinearLayout.HORIZONTAL);

            View labelView = ViewStyles.createLabel(context, "Type");
            // Zero width with weights 0.25 and 0.7 makes the label and the group share the row's
            // width in that ratio.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.25f);
            addView(labelView, params);

            // the group passes its enabled state on to its buttons
            radioGroup = new RadioGroup(context) {
                @Override
                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);

                    int count = getChildCount();
                    for (int i = 0; i < count; i++) {
                        getChildAt(i).setEnabled(enabled);
                    }
                }
            };
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.7f);
            addView(radioGroup, params);
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);

            showActive();

            // The listener is attached only after the first showActive, so building the initial
            // buttons raises no side change.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // After showInactive, offeredButton still points at the removed button, whose
                    // id no longer matches, so the inactive id falls through to null.
                    if (checkedId == offeredButton.getId()) {
                        setSide(OrderSide.BUY);
                    } else if (checkedId == bidButton.getId()) {
                        setSide(OrderSide.SELL);
                    } else {
                        setSide(null);
                    }
                }
            });

            setGravity(Gravity.CENTER_VERTICAL);
        }

        public void showInactive() {

            // Returns early while the inactive button is still attached, so repeated calls keep
            // the current button instead of rebuilding it.
            if (inactiveButton != null && inactiveButton.getParent() != null) {
                return;
            }

            radioGroup.removeAllViews();

            inactiveButton = new HoloRadioButton(getContext());
            inactiveButton.setChecked(true);
            inactiveButton.setText(getContext().getString(StringRes.stop_type_inactive));
            inactiveButton.setId(View.generateViewId());

            // The button is checked before it is added, so the group adopts its id and, once the
            // listener exists, the side becomes null.
            radioGroup.addView(inactiveButton);

            // Disabling the row reaches the label and the group, whose own override then disables
            // the inactive button.
            setEnabled(false);
        }

        public void showActive() {

            // Returns early while the active buttons are attached, so the current checked state
            // and side are not rebuilt.
            if (offeredButton != null && offeredButton.getParent() != null) {
                return;
            }

            radioGroup.removeAllViews();
            // Re-enables the row that showInactive left disabled; the new buttons start enabled by
            // default.
            setEnabled(true);

            offeredButton = new HoloRadioButton(getContext());
            offeredButton.setChecked(true);
            offeredButton.setText("Stop-If-Offered");
            offeredButton.setId(View.generateViewId());

            bidButton = new HoloRadioButton(getContext());
            bidButton.setText("Stop-If-Bid");
            bidButton.setId(View.generateViewId());

            // Offered starts checked, so a null or BUY side shows Stop-If-Offered; for SELL both
            // buttons are checked before adding, and the group keeps the one added later, the bid
            // button.
            if (getSide() == OrderSide.SELL) {
                bidButton.setChecked(true);
            } else if (getSide() == OrderSide.BUY) {
                offeredButton.setChecked(true);
            }

            radioGroup.addView(offeredButton);
            radioGroup.addView(bidButton);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setEnabled(enabled);
            }
        }
    }

    public void showSideInactive() {
        view.showInactive();
    }

    public void showSideActive() {
        view.showActive();
    }
}
