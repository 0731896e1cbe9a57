/*
 * Lets the user pick a currency code for a Portfolio from a fixed list of fiat and crypto codes.
 * buildContent puts a search field above a RecyclerView of checkable rows. Typing or pressing
 * search narrows the list through filter, and tapping a row changes selected and redraws the rows.
 * As a dialog, onCreateDialog adds OK and Cancel buttons around that content, and only OK writes
 * selected to the portfolio and saves it through the current session. When not shown as a dialog,
 * onCreateView returns an empty LinearLayout and onActivityCreated fills it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.preferences.AppPreferences;
import com.veldefen.ui.views.HoloEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Dialog for selecting the currency of a portfolio.
 */
public class CurrencyPickerDialog extends DialogFragment {
    /**
     * Gives the initial selection and receives the chosen code on save.
     */
    public Portfolio store;
    /**
     * The working choice, starting at the portfolio's currency. Row taps change it, and
     * bindContentView reads it to set the check marks.
     */
    public String selected;
    /**
     * The list order is the display order, and filter keeps it for the matches.
     */
    public static final List CURRENCY_CODES = Arrays.asList(
            "EUR", "USD", "JPY", "GBP", "CHF", "AUD", "CAD", "NZD", "CNY",
            // Cryptocurrencies
            "BTC", "ETH", "EOS", "BCH", "LTC", "XRP", "ETC", "DASH", "HT", "ADA", "NEO", "ZEC", "MITH", "XLM", "NAS", "XMR", "OMG", "CTXC");

    /**
     * store must be non-null, since its currency is read right away.
     */
    public CurrencyPickerDialog(Portfolio store) {
        this.store = store;
        this.selected = store.getCurrency();
    }


    /**
     * Keeps the codes that contain the constraint, ignoring case. For example, "tc" keeps BTC and
     * ETC. An empty constraint restores the full list, and no match leaves the list empty.
     */
    public final void filter(String constraint, AdRecyclerAdapter adapter) {
        if (constraint.isEmpty()) {

            adapter.setItems(CURRENCY_CODES);
        } else {
            // Locale.ROOT keeps the upper-casing the same under every device locale, so matching
            // does not depend on it.
            String filter = constraint.toUpperCase(Locale.ROOT);
            List filterList = new ArrayList();

            for (Object code : CURRENCY_CODES) {
                String cc = ((String) code).toUpperCase(Locale.ROOT);
                if (cc.contains(filter)) {
                    filterList.add(code);
                }

            }
            adapter.setItems(filterList);

        }
    }


    /**
     * Stacks the search field and then the list vertically in the given layout. The adapter is
     * local, so the listeners below capture it to filter again and to look up tapped rows.
     */
    public final void buildContent(LinearLayout layout) {
        layout.setOrientation(LinearLayout.VERTICAL);
        Context context = layout.getContext();

        final AdRecyclerAdapter adapter = new AdRecyclerAdapter(context) {

            @Override
            public boolean hasAdSlots() {
                return false;
            }

            @Override
            public View bindContentView(int position, View convertView, ViewGroup parent) {
                CheckedTextView listItem = (CheckedTextView) convertView;
                if (convertView == null) {
                    int layoutRes = AppPreferences.getDialogItemLayout();

                    listItem = (CheckedTextView) View.inflate(context, layoutRes, null);
                    ViewStyles.applyDefaultTheme(listItem);
                }

                listItem.setText((CharSequence) getItem(position));
                listItem.setChecked(((String) getItem(position)).equals(selected));

                return listItem;
            }

        };

        final HoloEditText editText = new HoloEditText(context);
        // 5 density-independent pixels turned into pixels; for example, density 2.0 gives 10 px on
        // each side.
        int iPad = (int) (AbstractBaseApplication.density * 5.0f);
        editText.setPadding(iPad, iPad, iPad, iPad);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        editText.setLines(1);
        editText.setUseAltColor(true);

        // OnEditorActionListener is used for filtering on the search action
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search action filters and consumes the event; any other action returns false so
        // default handling goes on.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filter(v.getText().toString(), adapter);
                    return true;
                }
                return false;
            }
        });

        // TextChangeListener is used for filtering on EVERY KEY STROKE
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filters after every edit, so the list follows the text without the search key.
            public void afterTextChanged(Editable s) {
                filter(s.toString(), adapter);
            }
        });

        ChartStyle styles = AppModule.getThemeHost(context).getPresenter();
        // The search icon takes the theme's indicator icon colour and sits at the right of the
        // field.
        Drawable icon = DrawableUtils.createTintedDrawable(ResourceIds2.searchIcon, styles.getIndicatorStyle().getIconColor());

        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

        layout.addView(editText);


        RecyclerView recyclerView1 = new RecyclerView(context);
        layout.addView(recyclerView1);

        // The full list shows until the user types.
        adapter.setItems(CURRENCY_CODES);
        recyclerView1.setLayoutManager(new LinearLayoutManager(recyclerView1.getContext()));

        recyclerView1.setAdapter(adapter);
        adapter.setListener(new AdRecyclerAdapter.ItemEventListener() {

            @Override
            public void onAdClick(View p_Item, int p_ItemPos) {

            }

            @Override
            public void onItemClick(View p_Item, int p_ItemPos) {

                // The position is looked up in the adapter's current items, so a tap in a filtered
                // list gets the right code.
                selected = (String) adapter.getItem(p_ItemPos);

                // A full redraw, so the old row loses its check as well as the new row gaining
                // one.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onHeaderClick(View p_Header) {

            }
        });
    }

    /**
     * The fragment must be attached, since the session is reached through getActivity.
     */
    public void saveSelection(String selected) {
        store.setCurrency(selected);

        AbstractBaseApplication app = (AbstractBaseApplication) getActivity().getApplicationContext();
        app.getCurrentSession().getTradeEvents().save(store);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When not shown as a dialog, the view from onCreateView is the empty LinearLayout to
        // fill. As a dialog, onCreateDialog has already built the content.
        if (!getShowsDialog()) {
            buildContent((LinearLayout) getView());
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The themed dialog object is itself returned as the Dialog.
        ContextThemeWrapper theme = new ContextThemeWrapper(getActivity(), ThemedAlertDialog.getThemeResId());
        ThemedAlertDialog builder = new ThemedAlertDialog(theme);
        LinearLayout root = new LinearLayout(getActivity());
        buildContent(root);
        builder.setView(root);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only OK saves; Cancel leaves the portfolio as it was.
                saveSelection(selected);
            }
        });
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);

        } else
        {
            return new LinearLayout(inflater.getContext());
        }
    }
}
