/*
 * Shows a horizontal row with a side label and sell and buy radio buttons, and keeps the chosen
 * `OrderSide`. A user's choice goes from the radio group's listener through `notifySide` to
 * `updateSide`, which stores the side and calls the `OrderSideListener`. `setSide` works the other
 * way, storing the side and checking the matching button. The view takes its initial selection
 * from the selector's `side` when it is built.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloRadioButton;

public class OrderSideSelector implements ViewProvider
{
	public OrderSide side;
	public OrderSideListener listener;
	public final OrderSideView view;

	public OrderSideSelector(final Context context, final OrderSideListener listener, final OrderSide side) {
		this.side = side;
		this.listener = listener;
		// The view is created after `side` is assigned, because `OrderSideView` reads it through
		// `sideOf` while building.
		this.view = new OrderSideView(context);
	}

	/**
	 * Static accessors the inner view uses to read the selector's side and to report a change.
	 */
	public static OrderSide sideOf(final OrderSideSelector selector) {
		return selector.side;
	}

	public static void notifySide(final OrderSideSelector selector, final OrderSide orderSide) {
		selector.updateSide(orderSide);
	}

	public OrderSide getSide() {
		return this.side;
	}

	@Override
	public View getView() {
		return this.view;
	}

	/**
	 * Stores the side and notifies the listener but does not touch the buttons; `setSide` updates
	 * the buttons and does not call the listener itself.
	 */
	public final void updateSide(final OrderSide orderSide) {
		this.side = orderSide;
		if (this.listener != null) {
			this.listener.onSideChanged(orderSide);
		}
	}

	public void setListener(final OrderSideListener listener) {
		this.listener = listener;
	}

	public void setSide(OrderSide side) {
		this.side = side;
		if (this.view != null) {
			this.view.setSelected(side);
		}
	}

	public void setEnabled(final boolean enabledAll) {
		this.view.setEnabledAll(enabledAll);
	}

	public class OrderSideView extends LinearLayout {

		public RadioGroup radioGroup;
		public OrderSide selectedSide;

		public OrderSideView(final Context context) {
			super(context);
			this.selectedSide = sideOf(OrderSideSelector.this);
			buildLayout();
		}

		public final void buildLayout() {
			final Context context = this.getContext();
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			// Neither child has a base width; weights 0.25 for the label and 0.7 for the group
			// split the row, and both get the horizontal-margin dimension on their outer side.
			final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
			final Resources resources = context.getResources();
			final int margin = DimenRes.horizontalMargin;
			layoutParams1.leftMargin = (int) resources.getDimension(margin);

			addView(ViewStyles.createLabel(context, AbstractBaseApplication.instance.getString(StringRes.sideLabel)), layoutParams1);

			radioGroup = new RadioGroup(context);
			final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
			layoutParams2.rightMargin = (int) context.getResources().getDimension(margin);
			addView(radioGroup, layoutParams2);

			radioGroup.setOrientation(LinearLayout.HORIZONTAL);
			radioGroup.setGravity(Gravity.END);

			final HoloRadioButton buyButton = new HoloRadioButton(context);
			buyButton.setText(AbstractBaseApplication.instance.getString(StringRes.buy));
			// Ids 1 for buy and 2 for sell are what `onCheckedChanged` and `setSelected` use to
			// tell the buttons apart.
			buyButton.setId(1);

			final HoloRadioButton sellButton = new HoloRadioButton(context);
			sellButton.setText(AbstractBaseApplication.instance.getString(StringRes.sell));
			sellButton.setId(2);

			// Sell is added before buy, so it comes first in the group.
			radioGroup.addView(sellButton);
			radioGroup.addView(buyButton);

			// Any initial side other than SELL, including null, checks buy.
			if (selectedSide == OrderSide.SELL) {
				sellButton.setChecked(true);
			}
			else {
				buyButton.setChecked(true);
			}

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == 1) {
						selectedSide = OrderSide.BUY;
					}
					else if (checkedId == 2) {
						selectedSide = OrderSide.SELL;
					}
					else {
						// Any other id, such as -1 after the check is cleared, maps to null, and
						// null is still passed on to `updateSide`.
						selectedSide = null;
					}
					notifySide(outerSelector(), selectedSide);
				}
			});
		}

		public void setSelected(final OrderSide orderSide) {
			this.selectedSide = orderSide;
			// A side other than BUY or SELL changes `selectedSide` but leaves the current button
			// checked.
			if (this.selectedSide == OrderSide.BUY) {
				((Checkable) radioGroup.findViewById(1)).setChecked(true);
			}
			else if (this.selectedSide == OrderSide.SELL) {
				((Checkable) radioGroup.findViewById(2)).setChecked(true);
			}
		}

		/**
		 * Disables the group and each button separately, because `setEnabled` on a `ViewGroup`
		 * does not change its children.
		 */
		public void setEnabledAll(final boolean enabled) {
			this.radioGroup.setEnabled(enabled);
			for (int i = 0; i < radioGroup.getChildCount(); ++i) {
				this.radioGroup.getChildAt(i).setEnabled(enabled);
			}
		}

		/**
		 * Lets the anonymous listener reach the enclosing selector.
		 */
		final OrderSideSelector outerSelector() {
			return OrderSideSelector.this;
		}
	}

	public static interface OrderSideListener {
		void onSideChanged(final OrderSide p0);
	}
}
