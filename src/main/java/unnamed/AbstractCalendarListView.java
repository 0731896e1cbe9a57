/*
 * Builds a calendar event list screen: initViews, run from the constructor, inflates the layout,
 * connects a ListView to a CalendarEventAdapter and sets up a text view for an empty list.
 * setEvents does nothing at this level. A footer from a view stub is shown by showLoadMore and
 * hidden by hideLoadMore. setEmptyVisible keeps the empty message hidden when the only row is the
 * load-more entry. The context must be a CalendarActivity, because initViews casts it to one.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.calendar.Event;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.calendar.CalendarActivity;

import java.util.List;

public abstract class AbstractCalendarListView {

    public ListView listView;
    public CalendarEventAdapter eventAdapter;
    public Context context;
    public TextView emptyView;
    public View rootView;

    public EventList listener = null;

    /**
     * initViews runs here, so every view field is set before any other method can be called.
     */
    public AbstractCalendarListView( Context _context ) {
        context = _context;
        initViews();
    }

    public View loadMoreView = null;

    public void setEvents( List entries ) {
    }

    public void hideLoadMore() {
        // loadMoreView stays null until the first showLoadMore, so a call before that does
        // nothing.
        if( loadMoreView != null ) {
            loadMoreView.setVisibility( View.GONE );
        }
    }

    public void initViews() {
        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        rootView = inflater.inflate( ResourceIds4.calendarList, null, false );

        listView = (ListView) rootView.findViewById( ViewIds.eventList );

        // This cast throws ClassCastException when the context is not a CalendarActivity.
        eventAdapter = new CalendarEventAdapter((CalendarActivity) context);
        listView.setDivider( new ColorDrawable( AppNavigation.getAppState().getSeparatorColor() ) );
        // The divider is one density-independent pixel. For example, a density of 2.0 gives 2
        // pixels, and a density of 1.5 truncates to 1.
        listView.setDividerHeight( ( int ) ( 1.0f * AbstractBaseApplication.density ) );
        
        listView.setAdapter( eventAdapter );
        ViewStyles.applyListStyle( listView );
        
        emptyView = (TextView) rootView.findViewById( ViewIds.emptyText );
        ViewStyles.applyDefaultTheme( emptyView );
        emptyView.setText( context.getString( StringIds2.emptyListText ) );

        // ListView switches the empty view on and off itself once it is registered.
        listView.setEmptyView( emptyView );
        // The empty view starts hidden whatever the adapter holds, and stays that way until
        // setEmptyVisible(true) is called.
        emptyView.setVisibility( View.GONE );

    }

    public void setListener( EventList eventList ) {
        listener = eventList;
    }

    public void setEmptyVisible( boolean b ) {
        if(b) {
            // Hidden when the only item in the list is the load-more entry
            boolean isOnlyLoadMore = false;
            // The item is cast to Event, so any other item type at position 0 throws here.
            if( eventAdapter.getCount() == 1 ) {
                Event one = ( Event ) eventAdapter.getItem( 0 );
                if( one.isLoadMore ) {
                    isOnlyLoadMore = true;
                }
            }
            emptyView.setVisibility( isOnlyLoadMore ? View.GONE : View.VISIBLE);
        } else {
            emptyView.setVisibility( View.GONE );
        }
    }

    public void showLoadMore() {
        if( this.loadMoreView == null ) {
            // A ViewStub can be inflated only once, so the first call inflates it and keeps the
            // result. Later calls only make that view visible again.
            ViewStub loadMoreStub = (ViewStub) rootView.findViewById( ViewIds.loadMoreStub );
            this.loadMoreView = loadMoreStub.inflate();
        }
        else {
            this.loadMoreView.setVisibility( View.VISIBLE );
        }
    }
}
