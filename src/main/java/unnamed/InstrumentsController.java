package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veldefen.ui.AbstractBaseApplication;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Body of the instrument picker: a search box over a list of selectable instruments, placed in the
 * given container. Typed text runs the app's instrument search; results are kept when their
 * category is one of the "com.veldefen.filter.search.dir" directories and their market one of the
 * "com.veldefen.filter.mics" MICs (an empty or missing array keeps all). Instruments whose symbol
 * is in "com.veldefen.push.source.instrument.symbols" show as already selected.
 */
public class InstrumentsController {

    /** Told by the adapter after each filtering has been shown. */
    public interface FilterListener {
        void onFilterApplied();
    }

    public final Activity activity;
    public final EditText searchField;
    public final ListView listView;
    public final SelectableInstrumentAdapter adapter;
    public final List<String> directories;
    public final List<String> mics;
    public final List<String> selectedSymbols;

    public InstrumentsController(Activity activity, FrameLayout container, Bundle arguments) {
        this.activity = activity;
        this.directories = asList(arguments, "com.veldefen.filter.search.dir");
        this.mics = asList(arguments, "com.veldefen.filter.mics");
        this.selectedSymbols = asList(arguments, "com.veldefen.push.source.instrument.symbols");

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.searchField = new EditText(activity);
        this.searchField.setSingleLine(true);
        this.listView = new ListView(activity);
        this.adapter = new SelectableInstrumentAdapter(activity);
        this.listView.setAdapter(this.adapter);
        layout.addView(this.searchField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        container.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    public static List<String> asList(Bundle arguments, String key) {
        String[] values = arguments == null ? null : arguments.getStringArray(key);
        return values == null ? new ArrayList<String>() : Arrays.asList(values);
    }

    /**
     * Starts a search for the text; an empty text clears the list. Results of an older text than
     * the one now in the box are dropped.
     */
    public final void search(final String text) {
        if (text.length() == 0) {
            this.adapter.setSourceItems(new ArrayList<SelectableInstrument>());
            this.adapter.clearItems();
            this.adapter.notifyDataSetChanged();
            return;
        }
        AppEnvironment2 environment = AppEnvironment2.getInstance();
        SearchHandler handler = environment.getSession().getOptions();
        SearchHandler.SearchCallback callback = new SearchHandler.SearchCallback() {
            @Override
            public void onResults(final List results, String query, boolean isFinal) {
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text.equals(searchField.getText().toString().trim())) {
                            showResults(text, results);
                        }
                    }
                });
            }
        };
        try {
            handler.searchAll(text, environment.getNetworkConfig().getSelection(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
            this.adapter.setSourceItems(new ArrayList<SelectableInstrument>());
            this.adapter.clearItems();
            this.adapter.notifyDataSetChanged();
        }
    }

    /** Turns the result groups into picker rows and filters them by the text. */
    public final void showResults(String text, List results) {
        List<SelectableInstrument> items = new ArrayList<SelectableInstrument>();
        if (results != null) {
            for (Iterator groups = results.iterator(); groups.hasNext(); ) {
                DataSeriesBuffer group = (DataSeriesBuffer) groups.next();
                for (InstrumentSearchResult instrument : group.visibleItems) {
                    if (instrument.header || instrument.footer || instrument.group || instrument.placeholder) {
                        continue;
                    }
                    if (!this.directories.isEmpty() && !this.directories.contains(instrument.category)) {
                        continue;
                    }
                    if (!this.mics.isEmpty() && !this.mics.contains(instrument.market)) {
                        continue;
                    }
                    items.add(toQuoteInfo(instrument));
                }
            }
        }
        this.adapter.setSourceItems(items);
        this.adapter.getFilter().filter(text);
    }

    /**
     * Kind is the result's delay: 0 real time, -1 delayed, anything else other. The symbol is the
     * identifier returned to the caller.
     */
    public final SelectableInstrument toQuoteInfo(InstrumentSearchResult instrument) {
        SelectableInstrument info = new SelectableInstrument();
        info.kind = instrument.delay;
        info.name = instrument.name;
        info.subtitle = instrument.symbol;
        info.detailStart = instrument.infoOne == null ? "" : instrument.infoOne;
        info.detailEnd = instrument.infoTwo == null ? "" : instrument.infoTwo;
        info.isin = instrument.symbol;
        info.ticker = instrument.symbol;
        info.mic = instrument.market;
        info.setSelected(this.selectedSymbols.contains(instrument.symbol));
        return info;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

    public SelectableInstrument getItemAt(int position) {
        return (SelectableInstrument) this.adapter.getItem(position);
    }

    public List<SelectableInstrument> getSelectedInstruments() {
        return this.adapter.getSelectedItems();
    }
}
