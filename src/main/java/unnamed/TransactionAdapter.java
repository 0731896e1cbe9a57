/*
 * List adapter that renders transaction rows using the view-holder pattern. getView inflates,
 * styles and wires a row once and caches its views in a tagged ViewHolder; bindRow fills those
 * views for each position. A percentage result is computed from the optional quote's label for
 * field 6 against each transaction's cost. Tapping the details icon hands the row's transaction to
 * the listener, and tapping the name opens a panel with its full text.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.portfolio.model.Transaction;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionAdapter extends BaseListAdapter {

    public interface TransactionListener {
        void onTransaction(Transaction transaction);
    }

    public static class ViewHolder {
        public TextView typeView;
        public TextView quantityView;
        public TextView dateView;
        public TextView priceView;
        public TextView totalView;
        public TextView pnlView;
        public TextView nameView;
        public ImageView actionImage;
    }

    /**
     * Theme colors are fetched once at construction and reused for every row.
     */
    public final ChartStyle colors;
    /**
     * The date pattern is read from the session config once; later config changes do not reach
     * this adapter.
     */
    public final DateFormat dateFormat;
    /**
     * One listener is shared by all rows; it finds the transaction through the tag that bindRow
     * puts on the icon.
     */
    public final View.OnClickListener onDetailClick;
    public TransactionListener transactionListener;
    /**
     * While null, bindRow leaves the result column as it is.
     */
    public Quote2 quote;

    public TransactionAdapter(Context context) {
        super(context);
        this.colors = AppNavigation.getTheme();
        BaseApplication application = ((BaseApplication) context.getApplicationContext());
        String dateMode = application.getCurrentSession().getAppConfig().getDatePattern();
        this.dateFormat = new SimpleDateFormat(dateMode);
        this.onDetailClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Transaction transaction = (Transaction) v.getTag();
                dispatchTransaction(transaction);
            }
        };
    }

    public void setTransactionListener(TransactionListener listerner) {
        this.transactionListener = listerner;
    }

    public void setQuote(Quote2 quote) {
        this.quote = quote;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Setup happens only for new rows; recycled rows reuse the holder stored as the view's
        // tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), LayoutIds.transaction_row, null);
            holder = new ViewHolder();
            holder.typeView = (TextView) convertView.findViewById(ViewIds.type);
            holder.quantityView = (TextView) convertView.findViewById(ViewIds.quantity);
            holder.dateView = (TextView) convertView.findViewById(ViewIds.date);
            holder.priceView = (TextView) convertView.findViewById(ViewIds.price);
            holder.totalView = (TextView) convertView.findViewById(ViewIds.total);
            holder.pnlView = (TextView) convertView.findViewById(ViewIds.pnl);
            holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
            holder.actionImage = (ImageView) convertView.findViewById(ViewIds.action);
            DeviceUtils.applyDefaultStyle(holder.typeView);
            holder.typeView.setTextColor(this.colors.getSizeConfigF());
            DeviceUtils.applyDefaultTheme(holder.quantityView);
            DeviceUtils.applyDefaultTheme(holder.dateView);
            DeviceUtils.applyDefaultTheme(holder.priceView);
            DeviceUtils.applyDefaultTheme(holder.totalView);
            DeviceUtils.applyDefaultTheme(holder.pnlView);
            DeviceUtils.applyDefaultTheme(holder.nameView);
            TextView column1LabelView = (TextView) convertView.findViewById(ViewIds.column1Label);
            DeviceUtils.applyDefaultStyle(column1LabelView);
            column1LabelView.setTextColor(this.colors.getSizeConfigF());
            TextView column2LabelView = (TextView) convertView.findViewById(ViewIds.column2Label);
            DeviceUtils.applyDefaultStyle(column2LabelView);
            column2LabelView.setTextColor(colors.getSizeConfigF());
            holder.actionImage.setImageDrawable(DrawableUtils.createTintedDrawable(DrawableIds.details, this.colors.getIndicatorStyle().getIconColor()));
            holder.actionImage.setOnClickListener(this.onDetailClick);
            holder.nameView.setClickable(true);
            holder.nameView.setFocusable(false);
            // onAmountClick is a field initializer, so it has run before any row is built.
            holder.nameView.setOnClickListener(this.onAmountClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike.
        bindRow(position, holder);
        return convertView;
    }

    public final void dispatchTransaction(Transaction transaction) {
        if (transactionListener != null) {
            transactionListener.onTransaction(transaction);
        }
    }

    public final void bindRow(int pos, ViewHolder holder) {
        Transaction transaction = (Transaction) getItem(pos);
        // Lets onDetailClick recover this row's transaction.
        holder.actionImage.setTag(transaction);
        Transaction.Type type = transaction.getType();
        if (type != null) {
            // A null type shows "N/A"; any non-BUY type shows the sell label.
            holder.typeView.setText(context.getText(type == Transaction.Type.BUY ? StringIds2.BtnBuy : StringIds2.BtnSell));
        } else {
            holder.typeView.setText("N/A");
        }
        // BUY uses the up color; every other type, null included, uses the down color.
        holder.quantityView.setTextColor(type == Transaction.Type.BUY ? colors.getCurrentUpColor() : colors.getCurrentDownColor());
        holder.quantityView.setText(String.valueOf(transaction.getQuantity()));
        holder.priceView.setText(String.valueOf(transaction.getPrice()));
        holder.totalView.setText(String.valueOf(transaction.getCost()));
        // The date value is passed to Date(long) as epoch milliseconds.
        holder.dateView.setText(dateFormat.format(new Date(transaction.getDate())));
        holder.nameView.setText(transaction.getName() != null ? transaction.getName() : "");
        if (quote != null && quote.getSource() != null) {
            String last = this.quote.getSource().labelOf((short) 6);
            // An "N/A" label means there is no value, so the column shows "N/A" in the neutral
            // color.
            if (last.equals("N/A")) {
                holder.pnlView.setTextColor(colors.getLineWidthValue());
                holder.pnlView.setText("N/A");
            } else {
                try {
                    // Percentage change against cost. With a label of "110" and a cost of 100:
                    // (110-100)/100*100 = 10, shown in the up color. A cost of 0 yields Infinity
                    // or NaN from double division rather than an exception, and NaN fails the >= 0
                    // test.
                    double var = ((Double.parseDouble(last) - transaction.getCost()) / transaction.getCost()) * 100.0;
                    holder.pnlView.setTextColor(var >= 0 ? colors.getCurrentUpColor() : colors.getCurrentDownColor());
                    holder.pnlView.setText(numberFormat.format(var) + "%");
                } catch (NumberFormatException unexpected) {
                    holder.pnlView.setTextColor(colors.getLineWidthValue());
                    holder.pnlView.setText("N/A");
                }
            }
        }
    }

    /**
     * Opens an expandable panel, anchored at the tapped view, that shows that view's full text.
     */
    public View.OnClickListener onAmountClick = new View.OnClickListener() {
        @Override
        public void onClick(View transactionView) {
            TextView fullDescView = new TextView(context);
            DeviceUtils.applyDefaultTheme(fullDescView);
            // Full text
            fullDescView.setText(((TextView) transactionView).getText());
            // Converts 5 density-independent units to pixels; at density 2.0 that is 10 px.
            int pad = (int) (5 * AbstractBaseApplication.density);
            fullDescView.setPadding(pad, pad, pad, pad);
            View row = (View) transactionView.getParent();
            // Caps the popup width at the width anchor found in the tapped view's parent row.
            fullDescView.setMaxWidth(row.findViewById(ViewIds.widthAnchor).getWidth());
            ExpandablePanel transactionDetailPanel = new ExpandablePanel(context, transactionView);
            transactionDetailPanel.setContentView(fullDescView);
            transactionDetailPanel.show(false);
        }
    };

}
