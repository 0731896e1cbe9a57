/*
 * Adapts a list of calendar Event objects into Android list rows. The events list is what the list
 * shows. While a filter is active, filteredEvents keeps the full set, and applyFilter rebuilds
 * events from it through matchesFilter. updateEvent inserts or replaces one event in whichever
 * list it belongs to, and setEvents swaps in new data and reapplies any active filter. An optional
 * footer row is an Event with isLoadMore set; applyFilter removes it before rebuilding and appends
 * it again afterwards. getView binds each row and shows a date header only where the day differs
 * from the row above.
 */
package unnamed;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.calendar.Event;
import com.veldefen.calendar.Importance;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.calendar.CalendarActivity;
import com.veldefen.ui.calendar.CalendarCheckableItem;
import com.veldefen.ui.calendar.filter.EventsFilter;
import com.veldefen.ui.views.CheckableItem;
import com.veldefen.ui.views.HoloButton;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CalendarEventAdapter extends BaseAdapter {

    /**
     * Row label prefixes, chosen once in the constructor from tablet or phone strings, each with a
     * trailing space so getView can concatenate the value directly.
     */
    public final String labelFirst;
    public final String labelSecond;
    public final String labelThird;
    /**
     * Used to inflate rows and, through getActivity, to receive add-to-calendar clicks.
     */
    public CalendarActivity activity;
    /**
     * Raw list of Event backing getCount and getItem; may end with a load-more footer event.
     */
    public List events;

    /**
     * Null means no filtering; applyFilter stores a filter here only when it actually excludes
     * something.
     */
    public EventsFilter filter = null;
    /**
     * When true, applyFilter strips the footer before rebuilding and appends a fresh one
     * afterwards.
     */
    public boolean loadMoreEnabled = false;
    public boolean filterActive = false;
    // unfiltered copy of the events while a filter is active
    public List filteredEvents = null;
    /**
     * Scratch calendar reused by getView to read the year of a date without allocating per row.
     */
    public GregorianCalendar calendar=null;

    public ChartStyle theme;
    /**
     * Single span instances shared by every row whose actual value is coloured.
     */
    public ForegroundColorSpan colorUp;
    public ForegroundColorSpan colorDown;
    /**
     * Maps an ISO code to the drawable id found by getIdentifier, so each code is resolved once.
     */
    public HashMap<String, Integer> flagIconCache;

    /**
     * Fixed when the adapter is built; headlines only append the year for dates outside it.
     */
    public final int currentYear;

    /**
     * Computed once, so a permission granted later only takes effect in a newly built adapter.
     */
    public final boolean premiumEnabled;
    public CalendarManager helper;

    public CalendarEventAdapter(CalendarActivity activity, List events) {
        this.events = events;
        this.activity = activity;

        theme = activity.getAppInstance().getChartStyle();
        colorUp = new ForegroundColorSpan(theme.getCurrentUpColor());
        colorDown = new ForegroundColorSpan(theme.getCurrentDownColor());

        flagIconCache = new HashMap<String, Integer>();

        calendar = new GregorianCalendar();
        currentYear = calendar.get(GregorianCalendar.YEAR);

        helper = CalendarManager.getInstance();

        if (AbstractBaseApplication.isTablet) {
            labelFirst = AbstractBaseApplication.resources.getString(StringIds.actualLabelTablet) + " ";
            labelSecond = AbstractBaseApplication.resources.getString(StringIds.forecastLabelTablet) + " ";
            labelThird = AbstractBaseApplication.resources.getString(StringIds.previousLabelTablet) + " ";
        } else {
            labelFirst = AbstractBaseApplication.resources.getString(StringIds.actualLabel) + " ";
            labelSecond = AbstractBaseApplication.resources.getString(StringIds.forecastLabel) + " ";
            labelThird = AbstractBaseApplication.resources.getString(StringIds.previousLabel) + " ";
        }

        // Requires both a non-null account and calendar write permission; either missing hides the
        // action button in every row.
        this.premiumEnabled = ((AppEnvironment2.getInstance().getNetworkConfig().getContext().getAccount()!=null) &&CalendarManager.hasWriteCalendarPermission());
    }

    public CalendarEventAdapter(CalendarActivity activity) {
        this(activity, new ArrayList());
    }

    /**
     * Inserts or replaces one event, routing it to the visible list or only to the unfiltered
     * backup depending on the active filter; identity comes from Event.equals through contains and
     * indexOf.
     */
    public void updateEvent(Event event, boolean redraw) {

        // Events with a zero timestamp are dropped entirely, before their currency is registered
        // with the filter.
        if(event.getTimestamp()==0)
            return;

        // A currency first seen after the filter was built is added as checked, so its events pass
        // the currency test by default.
        if (filter != null && !filter.ccy.containsKey(event.currency))
            filter.ccy.put(event.currency, new CalendarCheckableItem(event.currency, true));


        // Taken when a filter is active and the event fails it, or when filterActive is set with
        // no filter object.
        if (filterActive && (!filterActive || filter == null || !matchesFilter(event))) {
            // hidden by the active filter: only kept in the unfiltered list
            if(!filteredEvents.contains(event))
                filteredEvents.add(event);
            else {
                int index = filteredEvents.indexOf(event);
                filteredEvents.set(index,event);
            }

        } else {
            // The visible path updates events and, if a backup list exists, mirrors the same add
            // or replace there so clearing the filter later restores it.
            if (!events.contains(event))
                events.add(event);
            else {
                int index = events.indexOf(event);
                events.set(index, event);
            }
            if (filteredEvents!=null) {
                if (!filteredEvents.contains(event))
                    filteredEvents.add(event);
                else
                    filteredEvents.set(filteredEvents.indexOf(event), event);
            }
        }

        // Passing false lets a caller batch several updates and notify the list once.
        if (redraw)
            notifyDataSetChanged();
    }

    /**
     * The footer is a blank Event marked isLoadMore; getView renders it as the load-more row.
     */
    public void addLoadMoreItem() {
        Event footerEvent = new Event();
        footerEvent.isLoadMore = true;

        events.add(footerEvent);
    }

    /**
     * Returns true for an empty currency map, so such a filter counts as letting everything
     * through.
     */
    public final boolean allCurrenciesChecked(EventsFilter filter) {
        for (Iterator<CheckableItem> iterator = filter.ccy.values().iterator(); iterator.hasNext(); ) {
            CheckableItem item = iterator.next();
            if(!item.isChecked)
                return false;
        }
        return true;
    }

    /**
     * An event must pass both the importance test and the currency test. Example: filter with only
     * high set and currencies {USD checked, EUR unchecked}: a HIGH USD event passes, HIGH EUR
     * fails, LOW USD fails, and a currency missing from the map fails. An empty currency map
     * rejects every event.
     */
    public final boolean matchesFilter(Event event) {

        if (filter == null)
            return true;

        boolean analyse = ((filter.high && event.importance == Importance.HIGH) || (filter.low && event.importance == Importance.LOW) ||
                (filter.medium && event.importance == Importance.MEDIUM));
        boolean currency = filter.ccy.size()>0 &&filter.ccy.containsKey(event.currency) && filter.ccy.get(event.currency).isChecked;

        if(!analyse || !currency)
            return false;


        return true;
    }

    /**
     * Rebuilds events from the unfiltered backup. A filter that admits every importance and every
     * currency is treated like null: the filter is cleared and events becomes a copy of the
     * backup.
     */
    public void applyFilter(EventsFilter filter) {

        // The footer is removed first so it is not copied into the backup or matched against the
        // filter.
        if (loadMoreEnabled)
            removeLoadMoreItem();

        // The backup is created from the current events only when absent or empty; otherwise the
        // existing backup, kept current by updateEvent and setEvents, is the source.
        if (filteredEvents == null || filteredEvents.isEmpty())
            filteredEvents = new ArrayList(events);

        if (filter == null || (filter.high && filter.low && filter.medium && allCurrenciesChecked(filter))) {
            filterActive = false;
            this.filter = null;
            events = new ArrayList(filteredEvents);
            if (loadMoreEnabled)
                addLoadMoreItem();

            notifyDataSetChanged();
            return;
        }

        filterActive = true;
        this.filter = filter;

        List filtered = new ArrayList();

        // filterActive was set just above, so this always copies the backup; iterating a copy
        // keeps the backup untouched.
        List cloned = new ArrayList(filterActive ? filteredEvents : events);

        for (Iterator it = cloned.iterator(); it.hasNext(); ) {
            Event event = (Event) it.next();

            if (matchesFilter(event))
                filtered.add(event);
        }

        // A new list is assigned, so later changes to events do not affect the backup.
        events = new ArrayList(filtered);

        if (loadMoreEnabled)
            addLoadMoreItem();

        notifyDataSetChanged();
    }

    public List getEvents() {
        return events;
    }

	@Override
	public int getCount() {
		// Includes the footer row when present.
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates and styles a row on first use, then binds the event at position, returning early
	 * for the footer row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        EventViewHolder holder;

        // Colors and typefaces are set only when a row view is inflated; recycled views keep what
        // they got then. The load-more text is set again whenever a footer row is bound.
        if (convertView == null) {
            convertView = View.inflate(activity, LayoutIds.calendarEventItem, null);
            convertView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

            holder = new EventViewHolder();
            holder.actionButton = (HoloButton) convertView.findViewById(ViewIds.actionButton);
            holder.headlineView = (TextView) convertView.findViewById(ViewIds.headline);
            holder.headlineView.setTextColor(AppNavigation.getAppState().getTextColor());

            holder.actualView = (TextView) convertView.findViewById(ViewIds.actual);
            holder.actualView.setTextColor(AppNavigation.getAppState().getTextColor());

            holder.forecastView = (TextView) convertView.findViewById(ViewIds.forecast);
            holder.forecastView.setTextColor(AppNavigation.getAppState().getTextColor());

            holder.previousView = (TextView) convertView.findViewById(ViewIds.previous);
            holder.previousView.setTextColor(AppNavigation.getAppState().getTextColor());

            holder.titleView = (TextView) convertView.findViewById(ViewIds.time);
            holder.titleView.setTextColor(AppNavigation.getAppState().getTextColor());

            holder.importanceView = (TextView) convertView.findViewById(ViewIds.importance);
            holder.importanceView.setTextColor(Color.WHITE);
            holder.flagView = (ImageView) convertView.findViewById(ViewIds.flag);

            holder.dateHeaderView = (TextView) convertView.findViewById(ViewIds.dateHeader);

            // A non-zero highlight colour styles the date header background and text; otherwise
            // only the background is set, white for every theme except the one named White, which
            // gets black.
            if (AppNavigation.getAppState().getHighlightColorValue() != 0) {
                holder.dateHeaderView.setBackgroundColor(AppNavigation.getAppState().getHighlightColorValue());
                holder.dateHeaderView.setTextColor(AppNavigation.getAppState().getSizeConfigC());
            } else {
                if (!AppNavigation.getAppState().getName().equals("White")) {
                    holder.dateHeaderView.setBackgroundColor(Color.WHITE);
                } else {
                    holder.dateHeaderView.setBackgroundColor(Color.BLACK);
                }
            }

            holder.loadMoreView = (TextView) convertView.findViewById(ViewIds.loadMore);
            holder.loadMoreView.setTextColor(AppNavigation.getAppState().getTextColor());

            // A count below 2 means the footer is the only row, so the empty-list label is used.
            if (getCount() < 2) {
                holder.loadMoreView.setText(StringIds.loadMoreEmptyLabel);
            } else {
                holder.loadMoreView.setText(StringIds.loadMoreLabel);
            }

            holder.contentView = convertView.findViewById(ViewIds.content);
            holder.dividerView = convertView.findViewById(ViewIds.divider);


            if (AbstractBaseApplication.getBoldTypeface() != null) {
                holder.headlineView.setTypeface(AbstractBaseApplication.getBoldTypeface());


            }

            if (AbstractBaseApplication.getRegularTypeface() != null) {
                holder.actualView.setTypeface(AbstractBaseApplication.getRegularTypeface());
                holder.forecastView.setTypeface(AbstractBaseApplication.getRegularTypeface());
                holder.previousView.setTypeface(AbstractBaseApplication.getRegularTypeface());
                holder.titleView.setTypeface(AbstractBaseApplication.getRegularTypeface());
                holder.importanceView.setTypeface(AbstractBaseApplication.getRegularTypeface());

                holder.dateHeaderView.setTypeface(AbstractBaseApplication.getRegularTypeface());
                holder.loadMoreView.setTypeface(AbstractBaseApplication.getRegularTypeface());
            }

            // The listener is attached once per inflated view and reads the event from the button
            // tag at click time, so a recycled row acts on the event it was last bound to.
            if (holder.actionButton != null) {
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Event event = (Event) v.getTag();
                        getActivity(CalendarEventAdapter.this).addEventToCalendar(event, CalendarEventAdapter.this);

                    }
                });
            }

            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }


        String headline;
        Event event = (Event) events.get(position);


        // Footer rows hide content, divider, date header and button, and skip the rest of the
        // binding.
        if (event.isLoadMore) {
            if (getCount() < 2) {
                holder.loadMoreView.setText(StringIds.loadMoreEmptyLabel);
            } else {
                holder.loadMoreView.setText(StringIds.loadMoreLabel);
            }
            holder.loadMoreView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
            holder.dateHeaderView.setVisibility(View.GONE);

            if (holder.actionButton != null) {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                holder.actionButton.setVisibility(View.INVISIBLE);
            }

            return convertView;
        } else {
            holder.loadMoreView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }


        if (holder.actionButton != null) {


            // An event already in the calendar shows the eventInCalendar label, an editable one
            // shows addToCalendar, and any other event hides the button. Both visible cases tag
            // the event for the click handler.
            if (premiumEnabled && helper.containsEvent(event)) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(StringIds.eventInCalendar);
                holder.actionButton.setTag(event);
            } else if (premiumEnabled && CalendarManager.isCalendarEventEditable(event)) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(StringIds.addToCalendar);
                holder.actionButton.setTag(event);
            } else {
                holder.actionButton.setVisibility(View.INVISIBLE);
            }

        }


        // A getVolume value of -1 means no date suffix; otherwise it is treated as milliseconds.
        // Example: a weekly event in the current year gets day and full month, a non-weekly one
        // only the month, and outside the current year the year is added, with a short month name
        // for non-weekly events.
        if (event.getVolume() != -1) {
            // Overwrites the shared scratch calendar just to read the year.
            calendar.setTimeInMillis(event.getVolume());

            if(calendar.get(GregorianCalendar.YEAR) == currentYear) {
                headline = ("week".equalsIgnoreCase(event.recurrenceType) ?
                        event.headline + " (" + DateFormat.format("dd MMMM", event.getVolume()) + ")"
                        : event.headline + " ("+DateFormat.format("MMMM", event.getVolume()) + ")");
            } else {
                headline = ("week".equalsIgnoreCase(event.recurrenceType) ?
                        event.headline + " (" +DateFormat.format("dd MMMM yyyy", event.getVolume()) + ")"
                        : event.headline + " ("+DateFormat.format("MMM yyyy", event.getVolume()) + ")");
            }

        } else {
            headline = event.headline;
        }

        holder.headlineView.setText(headline);

        // The actual value is coloured only when both ask and last are numbers and differ: ask 1.5
        // with last 1.2 uses colorUp, ask 1.0 with last 1.2 uses colorDown. The span starts after
        // the label, so only the number and symbol are coloured.
        if(!Double.isNaN(event.getAsk()) && !Double.isNaN(event.getLast()) && event.getAsk()!=event.getLast()) {
            SpannableString actual = new SpannableString(labelFirst + event.getAsk() + event.getSymbol());
            actual.setSpan(event.getAsk() > event.getLast() ? colorUp: colorDown, labelFirst.length(), actual.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.actualView.setText(actual);
        } else {
            if(!Double.isNaN(event.getAsk())) {
                holder.actualView.setText(labelFirst + event.getAsk() + event.getSymbol());
            } else {
                // Empty text on NaN stops a recycled row from keeping a previous event's value;
                // the same holds for the two fields below.
                holder.actualView.setText("");
            }
        }

        if(!Double.isNaN(event.getBid()))
            holder.forecastView.setText(labelSecond + event.getBid() + event.getSymbol());
        else
            holder.forecastView.setText("");

        if(!Double.isNaN(event.getLast()))
            holder.previousView.setText(labelThird + event.getLast() + event.getSymbol());
        else
            holder.previousView.setText("");

        holder.titleView.setText(DateFormat.format("kk:mm",event.getTimestamp()));

        // Label, background and text colour all come from the event's importance.
        holder.importanceView.setText(Importance.getLabelResId(event.importance));

        holder.importanceView.setBackgroundColor(Importance.getColor(event.importance));
        holder.importanceView.setTextColor(Importance.getTextColor(event.importance));

        if(flagIconCache.containsKey(event.isoCode))
            holder.flagView.setImageResource(flagIconCache.get(event.isoCode));
        else {

            // getIdentifier returns 0 when no drawable has that name; the 0 is cached too, so the
            // failed lookup is not repeated.
            Integer flagRes = AbstractBaseApplication.resources.getIdentifier(event.isoCode, "drawable", AbstractBaseApplication.appContext.getPackageName());
            flagIconCache.put(event.isoCode, flagRes);

            holder.flagView.setImageResource(flagRes);
        }

        String formattedCurrentDate = (String) DateFormat.format("E, MMM dd, yyyy", event.getTimestamp());
        holder.dateHeaderView.setText(formattedCurrentDate);

        // The first row has no predecessor, so its header is always shown; later rows show it only
        // when the formatted day differs from the row above.
        String previousDateStr = (position > 0)
                ? (String) DateFormat.format("E, MMM dd, yyyy", ((Event) events.get(position - 1)).getTimestamp())
                : null;

        if (!formattedCurrentDate.equals(previousDateStr)) {
            holder.dateHeaderView.setVisibility(View.VISIBLE);
        } else {
            holder.dateHeaderView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Scans from the end, skipping footer rows; while filtered it reads the backup, so the result
     * ignores the filter. Returns null for an empty or footer-only list.
     */
    public Event getLastEvent() {

        List localEvents = filterActive ? filteredEvents : events;

        for (int i = localEvents.size() -1; i >= 0; i--) {
            if (!((Event)localEvents.get(i)).isLoadMore )
                return (Event) localEvents.get(i);
        }
        return null;
    }

    public boolean hasLoadMoreAtEnd() {

        // Only the last element of the visible list is checked.
        List localEvents = events;

        if (localEvents.isEmpty())  {
            return false;
        }

        Event last = (Event) localEvents.get(localEvents.size()-1);
        if (last.isLoadMore) {
            return true;
        }

        return false;
    }

    /**
     * Removes at most one footer per call: first the common case where it is last, otherwise the
     * first footer found anywhere in the list.
     */
    public void removeLoadMoreItem() {

        if (!events.isEmpty()) {
            Event last = (Event) events.get(events.size()-1);
            if (last.isLoadMore) {
                events.remove(events.size()-1);
                return;
            }
        }

        if (!events.isEmpty()) {

            int count =-1;
            int removeAtCount = -1;
            for (Iterator it = events.iterator(); it.hasNext(); ) {

                count++;

                Event event = (Event) it.next();

                if (event.isLoadMore) {
                    removeAtCount = count;
                    break;
                }
            }

            if (removeAtCount != -1)
                events.remove(removeAtCount);

            return;
        }
    }

    /**
     * Without an active filter the given list becomes the backing list itself and the backup is
     * dropped; with one, a copy becomes the backup and applyFilter assigns a new visible list.
     */
    public void setEvents(List events) {

        this.events = events;

        if (filterActive) {
            filteredEvents = new ArrayList(events);
            applyFilter(filter);
        } else {
            filteredEvents = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Child view lookups cached in the row's tag so recycled rows skip findViewById.
     */
    public static class EventViewHolder {
        public TextView titleView;
        public ImageView flagView;
        public TextView importanceView;
        public TextView headlineView;
        public TextView actualView;
        public TextView forecastView;
        public TextView previousView;
        public TextView dateHeaderView;
        public TextView loadMoreView;
        public View contentView;
        public View dividerView;
        public HoloButton actionButton;
    }

    /**
     * Static accessor used by the anonymous click listener to reach the adapter's activity.
     */
    public static CalendarActivity getActivity(CalendarEventAdapter adapter) {
        return adapter.activity;
    }
}
