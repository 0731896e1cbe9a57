/*
 * Shows a search box above a list of earlier search terms, kept as one comma-separated string. The
 * string comes from the symbol book's title for key, or from the user preference
 * "recent_search_history" when that title is null. Submitting a term or tapping a listed term
 * finishes the activity with the term as a RESULT_OK extra. Tapping the last list entry clears the
 * history and hides the list, and onPause strips the trailing clear entry and writes the history
 * back to both places.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class SearchHistoryFragment extends AppFragment {
    public String key;
    /**
     * Comma-separated terms, so a term that itself contains a comma is shown as several entries.
     */
    public String searchHistory = "";

    public SearchHistoryFragment(String key) {
        super();
        this.key = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View frag = inflater.inflate(ResourceIds4.fragment_search_history, container, false);
        final ListView listView = frag.findViewById(ViewIds.search_history_list);
        final TextView textView = (EditText) frag.findViewById(ViewIds.search_input);

        String addSearchItem = getResources().getString(StringRes.clear_search_history);

        TradeReport lr = getComponent().getSymbolBook(key);
        // A non-null title in the symbol book wins over the stored preference.
        if (lr.getTitle() != null) {
            searchHistory = lr.getTitle();
        } else {
            final SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(getContext(),
                    this.getComponent().getSettings());
            searchHistory = prefs.getString("recent_search_history", "");
        }

        textView.setHintTextColor(AppNavigation.getAppState().getTextColor());
        textView.setTextColor(AppNavigation.getAppState().getTextColor());
        textView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        textView.setInputType(InputType.TYPE_CLASS_TEXT);
        textView.setOnEditorActionListener(new
                                                   TextView.OnEditorActionListener() {
                                                       @Override
                                                       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                           if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                               String searchTerm = v.getText().toString();

                                                               // The duplicate check ignores case, so with
                                                               // "Gold,oil" a search for "OIL" adds nothing. When
                                                               // the list is showing, searchHistory already ends
                                                               // with the clear label appended below; a new term
                                                               // lands after it, and onPause's replace still
                                                               // removes the label from the middle.
                                                               if (searchHistory.isEmpty()) {
                                                                   searchHistory = searchTerm;
                                                               } else {
                                                                   List<String> historyItems = Arrays.asList(searchHistory.toLowerCase().split(","));

                                                                   if (!historyItems.contains(searchTerm.toLowerCase())) {
                                                                       searchHistory += "," + searchTerm;
                                                                   }
                                                               }

                                                               // returnResult finishes the activity, which leads to
                                                               // onPause saving the history.
                                                               returnResult(searchTerm);
                                                           }
                                                           // Returning false leaves the editor's default action
                                                           // handling in place.
                                                           return false;
                                                       }
                                                   });

        if (searchHistory != null && !searchHistory.isEmpty()) {
            // The last item clears the history when clicked.
            searchHistory += "," + addSearchItem;
            // "gold,oil" becomes "gold,oil,<clear label>" and splits into three rows, the last
            // being the clear entry.
            final String[] searchArr = searchHistory.split(",");
            ThemedArrayAdapter searchHistoryList = new ThemedArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, searchArr) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // The clear entry is centered and uses the accent color, while term rows use
                    // the text color.
                    if (position == getCount() - 1) {
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(AppNavigation.getAppState().getAccentColor());
                    } else {
                        tv.setTextColor(AppNavigation.getAppState().getTextColor());
                        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                    return view;
                }
            };

            listView.setAdapter(searchHistoryList);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Clearing empties the string and hides the list, so onPause saves an empty
                // history.
                if (position == listView.getAdapter().getCount() - 1) {
                    searchHistory = "";
                    listView.setVisibility(View.GONE);
                } else {
                    final String endDate = (String) parent.getItemAtPosition(position);
                    returnResult(endDate);
                }
            }
        });

        return frag;
    }

    @Override
    public void onPause() {
        super.onPause();

        String addSearchItem = getResources().getString(StringRes.clear_search_history);
        // Removes every ",<clear label>" substring. The label is always added with a leading
        // comma, so none is left behind.
        searchHistory = searchHistory.replace("," + addSearchItem, "");
        TradeReport lr = getComponent().getSymbolBook(key);
        // Saved both to the symbol book title, which onCreateView reads first, and to the
        // preference.
        lr.setTitle(searchHistory);
        saveHistory(searchHistory);
    }

    public void returnResult(final String result) {
        Intent returnIntent = new Intent();
        // The activity that started this one reads the term from this extra.
        returnIntent.putExtra("CELLTICK_NEWS_SEARCH_RESULT", result);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    public void saveHistory(final String history) {
        final SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(getContext(),
                this.getComponent().getSettings());

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("recent_search_history", history);
        // commit writes synchronously, so the history is stored before onPause returns.
        editor.commit();
    }

}
