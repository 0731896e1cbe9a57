package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.core.data.model.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the global search: history strings (drawn as RecentSearchAdapter draws them, marker row
 * with the clear button included), search results (InstrumentSearchResult: header, footer, group,
 * placeholder or instrument rows) and workspace matches (WorkspaceEntry; one without an
 * instrument is an expander row). Instrument rows get an add button when the screen shows a
 * workspace and asks for it.
 */
public class SearchResultAdapter extends BaseListAdapter {
    public final List sections;
    public final TradingAccountService client;
    public final AccountTradingSession session;
    public final ChartStyle style;
    public final Workspace workspace;
    public final boolean showAdd;
    public final RecentSearchAdapter historyAdapter;
    public GlobalSearchFragment.SearchMenuListener menuListener;
    /** The search directories of the running search; results of other directories are left out. */
    public List searchTarget;
    /** When set, results the service marks hidden are left out. */
    public boolean filtered;

    public SearchResultAdapter(Context context, List sections, TradingAccountService client,
            AccountTradingSession session, ChartStyle style, Workspace workspace, boolean showAdd) {
        super(context);
        this.sections = sections;
        this.client = client;
        this.session = session;
        this.style = style;
        this.workspace = workspace;
        this.showAdd = showAdd;
        this.historyAdapter = new RecentSearchAdapter(context);
        // Both adapters read the same rows, so history rows can be drawn by the history adapter.
        this.historyAdapter.items = this.items;
    }

    /**
     * Whether the result comes from the trading session's own instrument groups: its provider is
     * the session account's bare provider id (instrument results carry the environment-qualified
     * provider id). A null session owns nothing.
     */
    public static boolean isOwnSession(InstrumentSearchResult result, AccountTradingSession session) {
        if (result == null || session == null || session.getAccount() == null
                || result.providerId == null) {
            return false;
        }
        return result.providerId.equals(session.getAccount().getProvider().getProviderId());
    }

    public AccountTradingSession getSession() {
        return session;
    }

    public void setMenuListener(GlobalSearchFragment.SearchMenuListener listener) {
        this.menuListener = listener;
        historyAdapter.setListener(listener);
    }

    public void setSearchTarget(List target) {
        this.searchTarget = target;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public final boolean accepts(Object row) {
        if (row instanceof InstrumentSearchResult) {
            InstrumentSearchResult result = (InstrumentSearchResult) row;
            if (filtered && result.hidden) {
                return false;
            }
            if (searchTarget != null && result.owner != null && !searchTarget.contains(result.owner)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inserts the accepted rows at index (kept within the current rows).
     */
    public void insertItems(int index, List rows) {
        List accepted = new ArrayList();
        for (Object row : rows) {
            if (row instanceof DataSeriesBuffer) {
                // a server search group (SearchRequest's items): its visible instruments are the rows
                for (Object item : ((DataSeriesBuffer) row).visibleItems) {
                    if (accepts(item)) {
                        accepted.add(item);
                    }
                }
                continue;
            }
            if (accepts(row)) {
                accepted.add(row);
            }
        }
        int at = Math.max(0, Math.min(index, items.size()));
        items.addAll(at, accepted);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows.
     */
    public void setResults(List rows) {
        items.clear();
        insertItems(0, rows);
    }

    public void setHistory(List history) {
        setResults(history);
    }

    /**
     * Clears the rows and the highlighted row.
     */
    public void refresh() {
        items.clear();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Highlights the row at position: the one the last action was taken on.
     */
    public void showMenuAt(View view, int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof String ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object row = getItem(position);
        if (row instanceof String) {
            return historyAdapter.getView(position, convertView, parent);
        }
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, ResourceIds4.searchResultRow, null);
        }
        TextView title = (TextView) view.findViewById(ViewIds.searchResultTitle);
        TextView subtitle = (TextView) view.findViewById(ViewIds.searchResultSubtitle);
        ImageView add = (ImageView) view.findViewById(ViewIds.searchResultAdd);
        title.setTextColor(AppNavigation.getAppState().getTextColor());
        subtitle.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        title.setTypeface(null, Typeface.NORMAL);
        boolean addable = false;
        String titleText;
        String subtitleText = null;
        if (row instanceof InstrumentSearchResult) {
            InstrumentSearchResult result = (InstrumentSearchResult) row;
            titleText = result.displayName;
            if (result.header || result.footer) {
                title.setTypeface(null, Typeface.BOLD);
            } else if (result.isGroup()) {
                subtitleText = result.infoOne;
            } else if (!result.isPlaceholder()) {
                subtitleText = result.market.length() > 0 ? result.symbol + " · " + result.market : result.symbol;
                addable = !isOwnSession(result, session);
            }
        } else {
            WorkspaceEntry entry = (WorkspaceEntry) row;
            titleText = entry.getName();
            if (entry.getWorkspace() != null) {
                subtitleText = entry.getWorkspace().getSymbol();
                addable = true;
            }
        }
        title.setText(titleText);
        subtitle.setText(subtitleText);
        subtitle.setVisibility(subtitleText == null ? View.GONE : View.VISIBLE);
        if (addable && showAdd && workspace != null && menuListener != null) {
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListener.onAddClick(v, position);
                }
            });
        } else {
            add.setVisibility(View.GONE);
            add.setOnClickListener(null);
        }
        view.setBackgroundColor(position == selectedPosition
                ? style.getIndicatorStyle().getPressedColor() : 0);
        return view;
    }
}
