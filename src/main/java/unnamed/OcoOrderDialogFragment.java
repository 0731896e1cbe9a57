/*
 * Lets the user create or edit a group of OCO orders. On tablets it is shown as a dialog that
 * onCreateDialog builds. On phones onCreateView inflates a layout and onActivityCreated adds the
 * edit view into it. Both paths store the edit view in editOcoView, which submitOrder reads to
 * collect the checked orders. It then starts a placement task on the application executor, passing
 * the callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.views.EditOcoView;

import java.util.List;

public class OcoOrderDialogFragment extends DialogFragment {
	
	/**
	 * Ids of the existing orders being edited; null or empty means a new group.
	 */
	public List orderIds;
	public VeldeFenTradingAccount account;
	public OrderSide side;
	public InstrumentInformation instrument;
	public TradingAccountService callback;

	public EditOcoView editOcoView;
	
	/**
	 * Leaves every field null; the fragment framework recreates fragments through a public
	 * no-argument constructor, and this path keeps the DialogFragment default for showing as a
	 * dialog.
	 */
	public OcoOrderDialogFragment() {}
	
	public OcoOrderDialogFragment(List orderIds, VeldeFenTradingAccount account, OrderSide side, InstrumentInformation instrument, TradingAccountService callback) {
		this.orderIds = orderIds;
		this.account = account;
		this.side = side;
		this.instrument = instrument;
		this.callback = callback;
		
		// Chooses dialog mode on tablets and embedded mode on phones.
		setShowsDialog(AbstractBaseApplication.isTablet);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the embedded path builds the view here. The cast requires the inflated root to be a
		// ViewGroup.
		if (!AbstractBaseApplication.isTablet) {
			AbstractBaseApplication application = (AbstractBaseApplication)this.getActivity().getApplication();
			this.editOcoView = new EditOcoView(this.getActivity(), this.account, this.orderIds, this.side, this.instrument, application.getCurrentSession());
			((ViewGroup)this.getView()).addView(this.editOcoView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Edit mode when at least one id was passed; it selects the title.
		boolean isEdit = this.orderIds != null && !this.orderIds.isEmpty();							
		AlertDialogBuilder builder = new AlertDialogBuilder(this.getActivity());
		
		if (isEdit) {
			String editOcoTitle = AbstractBaseApplication.resources.getString(StringIds2.EditOCOOrderTitle);
			builder.setTitle(editOcoTitle);
		} else {
			String newOCOTitle = AbstractBaseApplication.resources.getString(StringIds2.NewOCOTitle);
			builder.setTitle(newOCOTitle);
		}
		AbstractBaseApplication application = (AbstractBaseApplication)this.getActivity().getApplication();
		// A dialog-mode instance of the edit view, stored in the same field that submitOrder
		// reads.
		this.editOcoView = new EditOcoView(this.getActivity(), this.account, this.orderIds, this.side, this.instrument, application.getCurrentSession());
		builder.setView(this.editOcoView);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringIds2.StockSubmit), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	submitOrder();
            }
        });
        // Nothing runs on cancel beyond whatever the builder does for the button.
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringIds2.StockCancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Do nothing
	        }
        });
		return builder;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On tablets the content comes from onCreateDialog. On phones the layout is inflated
		// without attaching it to the container, and the edit view is added later.
		if (AbstractBaseApplication.isTablet) {
			return super.onCreateView(inflater, container, savedInstanceState);
		} else {
			return inflater.inflate(LayoutIds.stock_oco, null, false);
		}
	}
	
	public void submitOrder() {
		List orders = this.editOcoView.getCheckedOrders();
		
		String ocoId = null;
		// The first non-null id becomes the group id, so [null, "A7", "B2"] gives "A7". The cast
		// requires the ids to be Strings. For a new group the id stays null.
		if (this.orderIds != null && !this.orderIds.isEmpty()) {
			for(Object orderId : this.orderIds) {
				if (orderId != null) {
					ocoId = (String)orderId;
					break;
				}
			}
		}
		
		// A null selection shows a toast and submits nothing.
		if (orders == null) {
			Toast.makeText(
					this.getActivity(), 
					AbstractBaseApplication.resources.getString(StringIds2.StockNoOrdersSelected), 
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// Placement runs on the shared executor, and the result is reported through the callback
		// given at construction.
		new PlaceOcoTask(this.account, ocoId, orders, this.callback).start(AppEnvironment2.getInstance().getExecutor());
	}

}
