/*
 * Builds the rows of a trading-provider list, with one ViewHolder per row view. getView inflates a
 * row on first use, binds the provider at that position and colours the row by position parity.
 * Each holder wires three buttons to shared click listeners and tags each button with the bound
 * provider, so a listener can tell which provider was clicked. refresh sets the title, the status
 * text and which buttons show from the provider's environment and source. updateProgress replaces
 * all of that with a progress message while the shared messages map has an entry for the provider.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.core.trading.TradingProvider;

import java.util.Map;

public class ProviderListAdapter
extends BaseListAdapter {
    public final ChartStyle theme5;
    /**
     * Maps a provider to a string resource id; while an entry exists, that row shows a progress
     * message instead of its buttons.
     */
    public final Map messages;
    public final View.OnClickListener primaryListener;
    public final View.OnClickListener secondaryListener;
    public final View.OnClickListener tertiaryListener;

    public ProviderListAdapter(Context context, Map map, ChartStyle theme5, View.OnClickListener onClickListener, View.OnClickListener onClickListener2, View.OnClickListener onClickListener3) {
        super(context);
        this.messages = map;
        this.theme5 = theme5;
        this.primaryListener = onClickListener;
        this.secondaryListener = onClickListener2;
        this.tertiaryListener = onClickListener3;
    }

    @Override
    public View getView(int n, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View view2;
        // A holder is created only for a new view and kept as its tag, so a recycled view reuses
        // the child views already found.
        if (view == null) {
            view2 = View.inflate(this.getContext(), ResourceIds.providerListItem, (ViewGroup)null);
            viewHolder = new ViewHolder(this.getContext(), this.messages, view2, this.theme5, this.primaryListener, this.secondaryListener, this.tertiaryListener, null);
            view2.setTag((Object)viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
            view2 = view;
        }
        // Binding runs for new and recycled views alike, so every field a holder shows must be set
        // again here.
        ViewHolder.bind(viewHolder, (TradingProvider)this.getItem(n));
        this.highlightRow(n, view2);
        return view2;
    }

    @Override
    public void highlightRow(int n, View view) {
        if (view != null) {
            // Example: positions 0 and 2 get the even-row colour, and positions 1 and 3 get the
            // odd-row colour.
            if (n % 2 == 0) {
                view.setBackgroundColor(this.theme5.getEvenRowColor());
            } else {
                view.setBackgroundColor(this.theme5.getOddRowColor());
            }
        }
    }

    /**
     * Caches a row's child views and the provider bound to it; setProvider must run before refresh
     * or updateProgress, which both read provider.
     */
    public static class ViewHolder {
        public final TextView titleView;
        public final TextView statusView;
        public final Button firstButton;
        public final Button secondButton;
        public final Button thirdButton;
        public final Context context;
        public final RelativeLayout progressLayout;
        public TradingProvider provider;
        public final Map messages;

        public ViewHolder(Context context, Map map, View view, ChartStyle theme5, View.OnClickListener onClickListener, View.OnClickListener onClickListener2, View.OnClickListener onClickListener3, Object access) {
            this(context, map, view, theme5, onClickListener, onClickListener2, onClickListener3);
        }

        public ViewHolder(Context context, Map map, View view, ChartStyle theme5, View.OnClickListener onClickListener, View.OnClickListener onClickListener2, View.OnClickListener onClickListener3) {
            this.context = context;
            this.messages = map;
            this.progressLayout = (RelativeLayout)view.findViewById(ViewIds.progressLayout);
            // Hidden until updateProgress finds a message for the bound provider.
            this.progressLayout.setVisibility(View.GONE);
            ProgressBar progressBar = (ProgressBar)this.progressLayout.findViewById(android.R.id.progress);
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            // Fixes the progress bar at 40 by 40 pixels, since layout params are in pixels.
            layoutParams.height = 40;
            layoutParams.width = 40;
            this.titleView = (TextView)view.findViewById(ViewIds.providerTitle);
            this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            this.titleView.setTextColor(theme5.getTextColor());
            this.statusView = (TextView)view.findViewById(ViewIds.providerStatus);
            this.statusView.setTypeface(Typeface.SERIF, Typeface.ITALIC);
            this.statusView.setTextColor(theme5.getTextColor());
            this.firstButton = (Button)view.findViewById(ViewIds.primaryButton);
            this.firstButton.setOnClickListener(onClickListener);
            this.secondButton = (Button)view.findViewById(ViewIds.secondaryButton);
            this.secondButton.setOnClickListener(onClickListener2);
            this.thirdButton = (Button)view.findViewById(ViewIds.tertiaryButton);
            this.thirdButton.setOnClickListener(onClickListener3);
        }

        public static void bind(ViewHolder viewHolder, TradingProvider tradingProvider) {
            viewHolder.setProvider(tradingProvider);
        }

        public TradingProvider getProvider() {
            return this.provider;
        }

        /**
         * n is the visibility for the first button and status text; n2 is the visibility for the
         * second and third buttons.
         */
        public final void updateProgress(int n, int n2) {
            Integer n3 = (Integer)this.messages.get(this.provider);
            // While a message exists, the progress text is the resolved string plus "...", and
            // every button and the status text are hidden.
            if (n3 != null) {
                TextView textView = (TextView)this.progressLayout.findViewById(ViewIds.progressText);
                String string = this.context.getString(n3.intValue()) + "...";
                textView.setText((CharSequence)string);
                this.progressLayout.setVisibility(View.VISIBLE);
                this.setButtonVisibility(View.INVISIBLE, View.INVISIBLE);
            } else {
                this.progressLayout.setVisibility(View.GONE);
                this.setButtonVisibility(n, n2);
            }
        }

        public final void setProvider(TradingProvider tradingProvider) {
            this.provider = tradingProvider;
            // Tags are set before refresh so a click always reads the provider now bound to this
            // row, even after recycling.
            this.secondButton.setTag((Object)this.provider);
            this.thirdButton.setTag((Object)this.provider);
            this.firstButton.setTag((Object)this.provider);
            this.refresh();
        }

        /**
         * The first button and the status text share one visibility, and the second and third
         * buttons share the other.
         */
        public final void setButtonVisibility(int n, int n2) {
            this.firstButton.setVisibility(n);
            this.statusView.setVisibility(n);
            this.secondButton.setVisibility(n2);
            this.thirdButton.setVisibility(n2);
        }

        public final void updateStatusText() {
            TradingProvider.Status status = this.provider.getStatus();
            // Any status other than these three leaves the label and status text as they were,
            // which on a recycled row may belong to the previous provider.
            if (TradingProvider.Status.OUT_OF_DATE == status) {
                this.firstButton.setText(StringRes.updateButtonLabel);
                this.statusView.setText(StringRes.outOfDateMessage);
            } else if (TradingProvider.Status.AVAILABLE_FOR_DOWNLOAD == status) {
                this.firstButton.setText(StringRes.downloadButtonLabel);
                // The status message is formatted with the button label set just above.
                String string = this.context.getString(StringRes.downloadAvailableFormat, new Object[]{this.firstButton.getText()});
                this.statusView.setText((CharSequence)string);
            } else if (TradingProvider.Status.INSTALLED == status) {
                this.firstButton.setText(StringRes.installedButtonLabel);
                this.statusView.setText(StringRes.installedMessage);
            }
        }

        public void refresh() {
            // Environment 0 selects the production label; any other value selects the test label.
            int n = this.provider.getEnvironment() == 0 ? StringRes.productionEnvironmentLabel : StringRes.testEnvironmentLabel;
            this.titleView.setText((CharSequence)(this.provider.getDisplayName() + " " + this.context.getString(n)));
            TradingProvider.Source source = this.provider.getSource();
            int n2 = View.INVISIBLE;
            int n3;
            // DEFAULT hides everything. REMOTE shows only the first button and status. Any other
            // source shows all three buttons. Both non-default cases refresh the status text
            // first.
            if (TradingProvider.Source.DEFAULT == source) {
                n3 = View.INVISIBLE;
            } else {
                n3 = View.VISIBLE;
                if (TradingProvider.Source.REMOTE == source) {
                    this.updateStatusText();
                    n3 = View.INVISIBLE;
                    n2 = View.VISIBLE;
                } else {
                    this.updateStatusText();
                    n2 = View.VISIBLE;
                }
            }
            // n2 goes to the first button and status and n3 to the other two; a pending progress
            // message overrides both.
            this.updateProgress(n2, n3);
        }
    }

}
