/*
 * Builds a searchable, checkable list of instruments for a notification filter and fills it in the
 * background. The constructor inflates and styles the views from the arguments Bundle, then starts
 * NftaLoadTask. For each request key, that task either reuses an instrument list cached in the
 * current session or asks StudyEngine for one, parsing each returned record's JSON into
 * InstrumentDetails without duplicates. applyInstruments marks items enabled according to the
 * stored filter instruments and the except flag, then posts them to the adapter on the UI thread.
 * The select-all box and the adapter listener keep each other in step, and the search field
 * filters the adapter as its text changes.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.HoloEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstrumentFilterView {

    public Context context;

    public ViewGroup container;

    public Bundle arguments;

    public LayoutInflater inflater;

    public TextView countView;

    public ListView listView;

    public View rootView;

    public Switch filterSwitch;

    public CheckBox selectAllBox;

    public HoloEditText searchInput;

    /**
     * Latest search text, updated on every change of the search field.
     */
    public CharSequence filterText = "";

    public SelectableAdapter adapter;

    public final int pageSize = 5;

    /**
     * Checks or unchecks every item to match the box's state after a click.
     */
    final private View.OnClickListener selectAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            adapter.setAllChecked(selectAllBox.isChecked());
        }

    };

    /**
     * Loading placeholder inflated from a stub; it is hidden once instruments arrive or the data
     * is reported unavailable.
     */
    public View emptyView;

    public InstrumentFilterView(final Context context, ViewGroup container, Bundle arguments) {
        super();
        this.context = context;
        this.container = container;
        this.arguments = arguments;
        // Views and adapter must exist before the task starts, because the task's callbacks write
        // into them.
        initViews();
        NftaLoadTask task = new NftaLoadTask();
        task.execute("");
    }

    /**
     * Loads instrument lists on a background thread; doInBackground only issues the requests, and
     * every list update is posted to the UI thread.
     */
    public class NftaLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            requestInstruments();
            return null;
        }

        /**
         * True when any filter entry shares the ISIN or the RIC with the instrument; null
         * identifiers never match, and an empty filter gives false.
         */
        public final boolean matchesAny(List<PushSourceFilterInstrument> filter, String isin, String ric) {
            for (int i = 0; i < filter.size(); i++) {
                PushSourceFilterInstrument filterInstrument = filter.get(i);
                if (isin != null && isin.equals(filterInstrument.getIsin())) {
                    return true;
                }
                if (ric != null && ric.equals(filterInstrument.getRic())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * With no except flag, an item is enabled when it matches the filter or when no filter is
         * stored; with the except flag nothing is enabled here and matching is applied later on
         * the UI thread. For example, with filter [X] and no except flag, X is enabled and the
         * other items keep the state they were created with.
         */
        public final void applyInstruments(final List<InstrumentDetails> instruments) {
            PushSourceFilterInstrument[] filter = (PushSourceFilterInstrument[]) arguments.getSerializable("com.veldefen.push.source.instruments");
            boolean filterFlag = arguments.getBoolean("com.veldefen.filter.is.active");
            boolean exceptFlag = arguments.getBoolean("com.veldefen.push.source.instrument.except.flag");
            // An absent filter becomes an empty list, so matchesAny runs without null checks.
            final List<PushSourceFilterInstrument> filterList = filter != null ? Arrays.asList(filter) : new ArrayList<PushSourceFilterInstrument>();
            final List<InstrumentFilterItem> items = new ArrayList<InstrumentFilterItem>();
            for (int i = 0; i < instruments.size(); i++) {
                InstrumentDetails instrumentDetails = instruments.get(i);
                InstrumentFilterItem stateHolder = new InstrumentFilterItem(instrumentDetails);
                // When the except flag is set, neither branch applies, so no item is enabled at
                // this step.
                if (matchesAny(filterList, instrumentDetails.getIsin(), instrumentDetails.getRic()) && !exceptFlag) {
                    stateHolder.setEnabled(true);
                } else if ((filter == null || filter.length == 0) && !exceptFlag) {
                    stateHolder.setEnabled(true);
                }
                items.add(stateHolder);
            }
            ((BaseActivity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Items are appended rather than replaced, so lists from several requests
                    // accumulate in the adapter; setItems2 receives only this batch.
                    adapter.getItems().addAll(items);
                    adapter.notifyDataSetChanged();
                    adapter.setItems2(items);
                    // Reapplies any search text typed during loading, so that the new items
                    // respect it.
                    if (!StringUtils3.isBlank(searchInput.getText().toString())) {
                        adapter.getFilter().filter(searchInput.getText().toString());
                    }
                    emptyView.setVisibility(View.GONE);
                    if (isSwitchChecked() && filterList == null) {
                        adapter.setAllChecked(true);
                        selectAllBox.setChecked(true);
                    }
                    // When the filter is active and names as many instruments as were loaded,
                    // everything is shown checked; only the counts are compared.
                    if (filterFlag && filterList != null && filterList.size() == instruments.size()) {
                        adapter.setAllChecked(true);
                        selectAllBox.setChecked(true);
                    }
                    // In except mode every item is checked first, then the items matching the
                    // filter are set disabled, so the filter lists the instruments to exclude.
                    if (exceptFlag) {
                        adapter.setAllChecked(true);
                        for (int i = 0; i < items.size(); i++) {
                            if (matchesAny(filterList, items.get(i).getOwner().getIsin(), items.get(i).getOwner().getRic())) {
                                items.get(i).setEnabled(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        // Requests each instrument list, using the session's cached list when present.
        public final void requestInstruments() {
            // One listener serves every request issued below; each response is handled on its own.
            final NewsSearchCallback listener = new NewsSearchCallback() {

                @Override
                public void onResponse(ItemArrayMessage message) {
                    // Each record's name holds the JSON of one instrument; records that fail to
                    // parse are printed and skipped.
                    WrappedRecord[] records = message.getItems();
                    ArrayList<InstrumentDetails> instruments = new ArrayList<InstrumentDetails>();
                    for (int i = 0; i < records.length; i++) {
                        String json = records[i].getName();
                        try {
                            JSONObject underlyingAsset = new JSONObject(json);
                            InstrumentDetails details = new InstrumentDetails(underlyingAsset);
                            // Keeps the first of any instruments that isSameInstrument treats as
                            // equal.
                            addIfAbsent(instruments, details);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Caches the parsed list in the session under the first record's title; the
                    // lookup below finds it only when that title equals the request key.
                    if (records.length > 0) {
                        ((BaseActivity) context).getAppInstance().getCurrentSession().putSymbolList(records[0].getTitle(), instruments);
                    }
                    applyInstruments(instruments);
                }

                @Override
                public void onUnavailable(int requestId, byte reasonCode) {
                    Log.d(InstrumentFilterView.class.getName(), "swsUnavailableRequest: reasonCode = " + reasonCode);
                    ((BaseActivity) context).runOnUiThread(() -> showUnavailableMessage());
                }

                // Runs on the UI thread and replaces the loading view with the unavailable text in
                // the count view.
                private void showUnavailableMessage() {
                    emptyView.setVisibility(View.GONE);
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(StringIds.dataUnavailable);
                }

            };
            // Both arguments must be present; a null request array throws NullPointerException on
            // the background thread.
            String[] requests = arguments.getStringArray("com.veldefen.nfta.instrument.requests");
            String provider = arguments.getString("com.veldefen.nfta.data.provider");
            for (int i = 0; i < requests.length; i++) {
                String r = requests[i];
                // Cache and request key: the request text, then the two characters backslash and
                // pipe, then the provider name.
                String key = r + "\\|" + provider;
                List<InstrumentDetails> instruments = (List<InstrumentDetails>) ((BaseActivity) context).getAppInstance().getCurrentSession().getSymbolLists().get(key);
                if (instruments != null) {
                    applyInstruments(instruments);
                } else {
                    // Requests the list over a range from early 2 January 1970 local time up to
                    // now; the response arrives through the listener.
                    StudyEngine.getInstance().startRequestWithHandler(key, "", 1000, new GregorianCalendar(1970, 0, 2, 0, 0, 0).getTimeInMillis(), System.currentTimeMillis(), (byte) 0, listener);
                }
            }
            // Sends the queued requests once after the loop, even when every list came from the
            // cache.
            StudyEngine.getInstance().flush();
        }
    }

    /**
     * Appends the instrument unless one that isSameInstrument treats as equal is already present;
     * both branches append in the same way when no match is found.
     */
    public final void addIfAbsent(List<InstrumentDetails> instruments, InstrumentDetails instrument) {
        if (!instruments.isEmpty()) {
            for (int i = 0; i < instruments.size(); i++) {
                if (isSameInstrument(instruments.get(i), instrument)) {
                    return;
                }
            }
            instruments.add(instrument);
        } else {
            instruments.add(instrument);
        }
    }

    /**
     * Two instruments count as the same if they are the same object, share a RIC, share MIC and
     * ticker, share ISIN and MIC, or share an ISIN, tested in that order with null fields never
     * matching. For example, two instruments with null RICs and equal ISINs give true.
     */
    public final boolean isSameInstrument(InstrumentDetails instrumentDetails, InstrumentDetails newInstrumentDetails) {
        if (instrumentDetails == newInstrumentDetails) {
            return true;
        } else if (instrumentDetails.getRic() != null && newInstrumentDetails.getRic() != null && instrumentDetails.getRic().equals(newInstrumentDetails.getRic())) {
            return true;
        } else if (instrumentDetails.getMic() != null && newInstrumentDetails.getMic() != null && instrumentDetails.getTicker() != null && newInstrumentDetails.getTicker() != null && instrumentDetails.getMic().equals(newInstrumentDetails.getMic()) && newInstrumentDetails.getTicker().equals(instrumentDetails.getTicker())) {
            return true;
        } else if (instrumentDetails.getIsin() != null && newInstrumentDetails.getIsin() != null && instrumentDetails.getMic() != null && newInstrumentDetails.getMic() != null && instrumentDetails.getIsin().equals(newInstrumentDetails.getIsin()) && instrumentDetails.getMic().equals(newInstrumentDetails.getMic())) {
            return true;
        } else if (instrumentDetails.getIsin() != null && newInstrumentDetails.getIsin() != null && instrumentDetails.getIsin().equals(newInstrumentDetails.getIsin())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts the items last passed to setItems2, not the checked ones.
     */
    public int getCount() {
        return adapter.getItems2().size();
    }

    /**
     * False when every item is checked; otherwise true only when more than half are checked, using
     * integer division. With 7 items the threshold is 7/2 = 3, so 4 checked gives true, 3 checked
     * gives false and 7 checked gives false.
     */
    public boolean isMostlySelected() {
        if (getVisibleItems().size() == adapter.getItems2().size()) {
            return false;
        }
        return getVisibleItems().size() > (adapter.getItems2().size() / 2) ? true : false;
    }

    /**
     * "Visible" here means checked; getAllItems, by contrast, returns the unchecked items.
     */
    public List<InstrumentFilterItem> getVisibleItems() {
        return adapter.getCheckedItems();
    }

    public List<InstrumentFilterItem> getAllItems() {
        return adapter.getUncheckedItems();
    }

    public boolean isSwitchChecked() {
        return filterSwitch.isChecked();
    }

    /**
     * Creates the adapter, select-all box, search field and placeholder that the loader later
     * writes to, so it must run before the task starts.
     */
    public final void initViews() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(LayoutIds.instrumentFilter, container, false);
        // The null checks keep any placeholder or count view that is already assigned.
        if (emptyView == null) {
            ViewStub emptyViewStub = (ViewStub) rootView.findViewById(ViewIds.loadingStub);
            emptyView = emptyViewStub.inflate();
        }
        if (countView == null) {
            countView = (TextView) rootView.findViewById(ViewIds.messageText);
            ViewStyles.applyDefaultTheme(countView);
        }
        TextView title = (TextView) rootView.findViewById(ViewIds.filterTitle);
        ViewStyles.applyDefaultTheme(title);
        title.setText(AbstractBaseApplication.resources.getString(StringIds.filterTitle));
        filterSwitch = (Switch) rootView.findViewById(ViewIds.filterSwitch);
        boolean isActive = arguments.getBoolean("com.veldefen.filter.is.active");
        filterSwitch.setChecked(isActive);
        PushSourceFilterInstrument[] filter = (PushSourceFilterInstrument[]) arguments.getSerializable("com.veldefen.push.source.instruments");
        boolean exceptFlag = arguments.getBoolean("com.veldefen.push.source.instrument.except.flag");
        searchInput = (HoloEditText) rootView.findViewById(ViewIds.searchInput);
        searchInput.setHintTextColor(AppNavigation.getAppState().getHintColor());
        searchInput.setTextColor(AppNavigation.getAppState().getTextColor());
        ViewStyles.applyImageTint((ImageView) rootView.findViewById(ViewIds.searchIcon), DrawableIds.search, AppNavigation.getAppState().getPalette().getIconColor(), AppNavigation.getAppState().getPalette().getBackgroundColor());
        RelativeLayout search = (RelativeLayout) rootView.findViewById(ViewIds.searchBar);
        search.setBackgroundColor(AppNavigation.getAppState().getPalette().getBackgroundColor());
        TextView selectAllLabel = (TextView) rootView.findViewById(ViewIds.selectAllLabel);
        ViewStyles.applyDefaultStyle(selectAllLabel);
        selectAllLabel.setText(AbstractBaseApplication.resources.getString(StringIds.selectAll));
        selectAllBox = (CheckBox) rootView.findViewById(ViewIds.selectAllBox);
        // With no stored filter and no except flag, select-all starts checked.
        if (filter == null || filter.length == 0) {
            if (!exceptFlag) {
                selectAllBox.setChecked(true);
            }
        }
        selectAllBox.setOnClickListener(selectAllClickListener);
        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filtering is skipped while the adapter is still null; text typed before items arrive
            // is reapplied when they are posted.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterText = s;
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

        });
        listView = (ListView) rootView.findViewById(ViewIds.instrumentList);
        adapter = new SelectableAdapter(context);
        // Keeps select-all in step with the adapter, so the box is checked exactly when all items
        // are checked.
        adapter.setListener(new SelectableAdapter.SelectionListener() {

            @Override
            public void onChanged() {
                if (adapter.allChecked()) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }
            }

        });
        listView.setAdapter(adapter);
        // The root view is attached to the container at once, before any instruments load.
        container.addView(rootView);
    }

    public boolean hasItems() {
        return adapter.getItems2() != null && !adapter.getItems2().isEmpty();
    }

}
