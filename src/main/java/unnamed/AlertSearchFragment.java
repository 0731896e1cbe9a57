/*
 * Handles taps on mixed search results: instrument rows open the alerts view for a workspace
 * instrument, headers load a search page, entries lacking a workspace expand their layout inline,
 * and strings start a new search. The long-press popup and the mode spinner each offer only the
 * static default label.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloSpinner;

import java.util.Arrays;
import java.util.List;

public class AlertSearchFragment extends GlobalSearchFragment 
{
	// constructor
	public AlertSearchFragment() 
	{
		super();
		
		// The label is static, so every instance overwrites it with the same resource string, and
		// the popup, the spinner and the option list all read it.
		defaultLabel = AbstractBaseApplication.resources.getString( StringRes.defaultAction );
		fromSearchContext = true;
	}
	
	// static
	public static String defaultLabel;
	
	public static String setSelectedItem( final AlertSearchFragment fragment, final String item ) 
	{
		fragment.selectedAction = item;
		return item;
	}
	
	@Override
	public void showItemMenu( final AdapterView parent, final View view, final int position, final long id )
	{
		final int[] onScreenPosition = new int[2];
		view.getLocationInWindow( onScreenPosition );
		
		// Window coordinates plus the row's size give its on-screen bounds, which the popup uses
		// to place itself next to the tapped row.
		final Rect tempRect = new Rect( onScreenPosition[ 0 ], onScreenPosition[ 1 ], onScreenPosition[ 0 ] + view.getWidth(), onScreenPosition[ 1 ] + view.getHeight() );
		
		final QuickActionPopup addQuoteActionPopup = new QuickActionPopup( getActivity(), view, tempRect );
		
		final Drawable drawable = DrawableUtils.createTintedDrawable( ResourceIds2.actionIcon, AbstractBaseApplication.resources.getColor( ColorRes.actionIconTint ) );
		
		addQuoteActionPopup.addItem( drawable, defaultLabel, new View.OnClickListener() 
		{	
			@Override
			public void onClick( final View v ) 
			{
				// Runs the ordinary tap path with the original arguments, so choosing the popup
				// action behaves exactly like clicking the row.
				onItemClick( parent, view, position, id );
			}
		});
		
		addQuoteActionPopup.show();
	}

	public final void openWorkspace( final WorkspaceInstrument instrument )
	{				
		final Bundle bundle = new Bundle();
		bundle.putInt( "itemId", instrument.getInstrumentId() );
	    			
		// The activity is held locally before finishing it, then still used as the launching
		// context for the alerts navigation, with the instrument id bundled as itemId.
		final Activity activity = getActivity();
			
		// finish the current activity first
		activity.finish();
			
		AppNavigation.openAlertsForItem( instrument, activity, bundle, null, getComponent().getStreamHandler(), null );
	}
	
	@Override
	public String[] getActionOptions() 
	{
		return new String[] { defaultLabel };
	}
	
	@Override
	public void setupActionSpinner( final View rootView ) 
	{
		final HoloSpinner modeSpinner = (HoloSpinner)rootView.findViewById( ViewIds.modeSpinner );
			
		final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected( final AdapterView< ? > adapterView, final View view, final int position, final long id ) 
			{
				final AlertSearchFragment fragment = AlertSearchFragment.this;
				// Position indexes the same array the spinner was bound with; since it holds one
				// label, the only reachable position is 0.
				AlertSearchFragment.setSelectedItem( fragment, fragment.getActionOptions()[ position ] );
			}

			@Override
			public void onNothingSelected( final AdapterView< ? > arg0 ) 
			{
				// NOP
			}		
		};
		
		final List< String > options = Arrays.asList( getActionOptions() );
				
		HoloSpinner.bindSpinner( getContext(), options, spinnerListener, modeSpinner, 0, HoloSpinner.SpinnerAlignment.LEFT );
	}
		
	@Override
	public void onItemClick( final AdapterView parent, final View view, final int position, final long id ) 
	{			    
	    // save in the history
		saveHistory();
		
		final Object listItem = resultList.getItemAtPosition( position );
		
		if( listItem instanceof InstrumentSearchResult )
		{
			final InstrumentSearchResult quote = (InstrumentSearchResult)resultList.getItemAtPosition( position );
			
			// Header rows load their owner's page only while a non-blank query exists; hidden
			// rows, and headers with a blank query, do nothing.
			if( quote.header && !StringUtils3.isBlank( query ) )
			{
				loadSearchPage( quote.owner );
			}
			else if( !quote.header && !quote.hidden )
			{
				openWorkspace( WorkspaceQuotesLoader.buildQuoteItem( quote ) );
			}
		}
		else if( listItem instanceof WorkspaceEntry )
		{
			final WorkspaceEntry sectionInfo = (WorkspaceEntry)listItem;
		
			final WorkspaceInstrument workspace = sectionInfo.getWorkspace();

			// an entry without a workspace puts its layout's entries into the adapter
			if( workspace == null && sectionInfo.getLayout() != null )
			{
				final List entries = sectionInfo.getLayout().getPagedItems( query );
				// The layout's items, filtered by the current query, are spliced into the adapter
				// at position - 1, e.g. tapping row 5 inserts them starting at index 4.
				adapter.insertItems( position - 1, entries );				
			}
			else if( workspace != null )
			{
				openWorkspace( workspace );
			}
		}
		else if( listItem instanceof String )
		{
			searchFor( (String)resultList.getItemAtPosition( position ) );
		}
	}
}
