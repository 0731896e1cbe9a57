package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The study settings dialog's list of what a study can be built on: the entries given at
 * construction (section headers, which are AcceptAllFilter, and the chart's own series) followed
 * by the studies, or a caller's own list. A tap on an entry other than a header reports it through
 * onStudySelected.
 */
public abstract class StudyPickerView extends LinearLayout {
    public final List fixedItems;
    public final List items = new ArrayList();
    public final ListView listView;
    public final ArrayAdapter adapter;

    public StudyPickerView(Context context, List fixedItems) {
        super(context);
        setOrientation(VERTICAL);
        this.fixedItems = fixedItems;
        this.listView = new ListView(context);
        this.adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, new ArrayList()) {
            @Override
            public boolean isEnabled(int position) {
                return !(items.get(position) instanceof AcceptAllFilter);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                onStudySelected((SeriesFilter) items.get(position));
            }
        });
        addView(listView);
        setItems(new ArrayList(), false, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public abstract void onStudySelected(SeriesFilter filter);

    /**
     * Shows the given entries, appended to the fixed entries when append is set (a picker of the
     * chart's series and the studies) and in their place otherwise (a caller's own list, which
     * holds what it offers), in a list of the given size.
     */
    public void setItems(List studies, boolean append, int width, int height) {
        items.clear();
        if (append) {
            items.addAll(fixedItems);
        }
        items.addAll(studies);
        adapter.clear();
        for (int i = 0; i < items.size(); i++) {
            adapter.add(((SeriesFilter) items.get(i)).getName());
        }
        listView.setLayoutParams(new LayoutParams(width, height));
    }
}
