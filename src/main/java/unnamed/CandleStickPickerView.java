/*
 * Shows the patterns as a vertical list, one row per pattern. The row labels go into the adapter
 * and the pattern objects into algos, both in the same order. Because of that order, a tapped
 * row's position picks its pattern straight out of algos. setItems replaces both lists and resizes
 * the list view. Subclasses decide what a selection does.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The study settings dialog's list of candlestick patterns, labelled in the given locale; a tap
 * reports the pattern through onAlgoSelected.
 */
public abstract class CandleStickPickerView extends LinearLayout {
    public final Locale locale;
    /**
     * Kept parallel to the adapter's labels: adapter row i shows the label of algos element i.
     */
    public final List algos = new ArrayList();
    public final ListView listView;
    public final ArrayAdapter adapter;

    public CandleStickPickerView(Context context, Locale locale) {
        super(context);
        setOrientation(VERTICAL);
        this.locale = locale;
        this.listView = new ListView(context);
        this.adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, new ArrayList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position is used as an index into algos, which is correct only while both
                // lists were filled together by setItems.
                onAlgoSelected((CandleStickAlgo) algos.get(position));
            }
        });
        addView(listView);
    }

    public abstract void onAlgoSelected(CandleStickAlgo study);

    /**
     * A null list (no pattern study available) shows an empty list.
     */
    public void setItems(List candleStickAlgos, int width, int height) {
        // Both lists are cleared before refilling, so a call with fewer patterns leaves no stale
        // rows or stale objects.
        algos.clear();
        adapter.clear();
        if (candleStickAlgos != null) {
            algos.addAll(candleStickAlgos);
            for (int i = 0; i < algos.size(); i++) {
                adapter.add(((CandleStickAlgo) algos.get(i)).getLabel(locale));
            }
        }
        // The new size is applied on every call, including a null list.
        listView.setLayoutParams(new LayoutParams(width, height));
    }
}
