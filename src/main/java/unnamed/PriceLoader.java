package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.HashMap;
import java.util.List;

/**
 * The store products of one purchasable feature, drawn as choice rows into a container (the
 * subscription widget's content, the purchase screen's product panel). The products are the
 * OrderRecord2 entries built from the billing query, cheapest first: each row shows the product's
 * price label and title, and keeps the product id (SKU) as its tag, which the purchase flow reads
 * back from the selected row. Tapping a row selects it; the listener, when given, gets the
 * selected product's price label.
 */
public class PriceLoader {

    public interface Listener {
        void onStatusChanged(String text);
    }

    public final ViewGroup container;
    /** Product id to subscription period ("1m", "3m", ...), from the feature's items. */
    public final HashMap idDurationMap;
    /** The user's active subscriptions. */
    public final List subscriptions;
    public final Activity activity;
    public final AbstractBaseApplication application;
    public final ItemGroup2 feature;
    public final List products;
    public final Listener listener;
    public View selectedView;

    public PriceLoader(ViewGroup container, HashMap idDurationMap, List subscriptions, Activity activity,
                       AbstractBaseApplication application, ItemGroup2 feature, List products) {
        this(container, idDurationMap, subscriptions, activity, application, feature, products, null);
    }

    public PriceLoader(ViewGroup container, HashMap idDurationMap, List subscriptions, Activity activity,
                       AbstractBaseApplication application, ItemGroup2 feature, List products, Listener listener) {
        this.container = container;
        this.idDurationMap = idDurationMap;
        this.subscriptions = subscriptions;
        this.activity = activity;
        this.application = application;
        this.feature = feature;
        this.products = products;
        this.listener = listener;
        addRows();
    }

    private void addRows() {
        container.removeAllViews();
        for (Object item : products) {
            final OrderRecord2 product = (OrderRecord2) item;
            final View row = View.inflate(activity, ResourceIds4.purchaseListItem, null);
            row.setTag(product.getSymbol());
            final String label = SubscriptionManager2.Companion.priceLabel(product, idDurationMap, "1m");
            TextView name = (TextView) row.findViewById(ViewIds.itemName);
            ViewStyles.applyDefaultStyle(name);
            name.setText(label);
            TextView description = (TextView) row.findViewById(ViewIds.itemDescription);
            ViewStyles.applyDefaultTheme(description);
            // deliverSkuDetails keeps the store title in the currency field.
            description.setText(product.currency);
            // The whole row takes the tap, so the radio button only shows the choice.
            row.findViewById(ViewIds.radioButton).setClickable(false);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(row, label);
                }
            });
            container.addView(row);
        }
    }

    private void select(View row, String label) {
        if (selectedView != null) {
            ((RadioButton) selectedView.findViewById(ViewIds.radioButton)).setChecked(false);
        }
        selectedView = row;
        ((RadioButton) row.findViewById(ViewIds.radioButton)).setChecked(true);
        if (listener != null) {
            listener.onStatusChanged(label);
        }
    }

    /** The selected product's row (its tag is the SKU), or null before the user picks one. */
    public View getSelectedView() {
        return selectedView;
    }
}
