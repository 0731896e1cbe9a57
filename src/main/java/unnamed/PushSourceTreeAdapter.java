/*
 * Shows PushSource objects as an editable tree of rows. setSources or setItems pick the top-level
 * sources, and buildTree adds them and their descendants level by level through treeBuilder.
 * updateView fills each row from its source and from the status stored for it in prefs.
 * filterByName and selectWithRelatives decide which nodes are expanded, and selectSource expands a
 * node and scrolls to it. editMode controls whether rows highlight active sources and react to
 * taps on the info and settings icons.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.alerts.component.Device;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.swsapi.PushSource;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.preferences.PushNotificationConfigurationActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.NodeAlreadyInTreeException;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class PushSourceTreeAdapter extends TreeChartAdapter
{

	/**
	 * This is the same tree state as getTreeState(), cast once so that getSelectedNodes,
	 * getNodeValue, getChildren and the lv field can be used.
	 */
	public InMemoryTreeStateManager treeState2;
	public boolean editMode;
	public ChangeListener changeListener;
	public Activity activity4;
	public TreeBuilder treeBuilder;
	public SharedPreferences prefs;
	public List sourceList;


	public PushSourceTreeAdapter( Activity activity, TreeStateManager treeStateManager, TreeBuilder builder, int n, PushSource root, SharedPreferences preferences )
	{
		super( activity, treeStateManager, n, root );
		this.activity4 = activity;
		this.treeBuilder = builder;
		// The cast assumes getTreeState returns an InMemoryTreeStateManager; any other type throws
		// ClassCastException here.
		this.treeState2 = (InMemoryTreeStateManager) getTreeState();
		this.prefs = preferences;
		// The adapter starts with no node selected.
		treeStateManager.selectNode( null );
	}


	/**
	 * The anonymous click listener in updateView uses this to reach the activity.
	 */
	public static Activity getActivity( PushSourceTreeAdapter instance )
	{
		return instance.activity4;
	}


	@Override
	public void applyState( HashMap hashMap )
	{

	}


	@Override
	public int computeIndent( final TreeNodeInfo node )
	{
		// The indent is 40 per level, plus 60 for a leaf. For example, a leaf at level 2 gets 80 +
		// 60 = 140, while a parent at level 2 gets 80.
		int indent = node.getLevel() * 40;

		if ( !node.hasChildren() )
		{
			indent += 60;
		}
		return indent;
	}


	@Override
	public long getItemId( int position )
	{
		return 0;
	}


	/**
	 * Top-level sources are those with parent id 0. The full list is kept so that buildTree can
	 * find their descendants in it.
	 */
	public void setSources( List list )
	{
		this.sourceList = list;
		List mainSources = new ArrayList();
		for ( int i = 0; i < list.size(); i++ )
		{
			PushSource source = (PushSource) list.get( i );
			if ( source.getParentId() == 0 )
			{
				mainSources.add( source );
			}
		}

		AbstractBaseApplication appInstance = ((BaseActivity) activity4).getAppInstance();
		// Outside a WhiteLabelApplication, the current session's router sources are searched by
		// name for the fixed-name source. If it is not there, a new one is built and added to the
		// top-level sources.
		if ( !(appInstance instanceof WhiteLabelApplication) )
		{
			BaseTradingSession session = appInstance.getCurrentSession();
			boolean hasVeldefenNotify = false;

			for ( int i = 0; i < session.getNftaRouter().getSources().size(); i++ )
			{
				PushSource source = session.getNftaRouter().getSources().get( i );
				if ( "Veldefen Notify".equals( source.getName() ) )
				{
					hasVeldefenNotify = true;
				}
			}
			if ( !hasVeldefenNotify )
			{
				//Add new PushSource
				PushSource newSource = new PushSource();
				newSource.setName( "Veldefen Notify" );
				// The priority is the count of top-level sources before adding, so 3 existing ones
				// give priority 3.
				newSource.setPriority( mainSources.size() );
				newSource.setId( 1111 );
				newSource.setLocked( false );
				newSource.setEnabled( true );
				mainSources.add( newSource );
				//Add DevicePushSourceStatus
				DevicePushSourceStatus status = new DevicePushSourceStatus();
				status.setPushSourceId( newSource.getId() );
				status.setActive( true );
				status.setIntervalTz( TimeZone.getDefault().getID() );

				// Saves an active status for the new id in prefs, so updateView finds a status
				// when it draws that row.
				PushSourceUtils.saveStatus( this.prefs, newSource.getId(), status );


				// Also adding it to the session's source list means the next setSources call finds
				// it by name and does not create it again.
				session.getNftaRouter().getSources().add( newSource );
			}
		}
		buildTree( mainSources, list, 0 );
	}


	/**
	 * Builds the tree below one source: the sources whose parent is rootId form the first level and
	 * the rest of the list supplies their descendants.
	 */
	public void setItems( List list, int rootId )
	{
		this.sourceList = list;
		// PushSourceUtils.findChildren supplies the first level.
		buildTree( PushSourceUtils.findChildren( list, rootId ), list, 0 );
	}


	/**
	 * Returns true as soon as one source is enabled, and false for an empty list.
	 */
	public final boolean hasEnabledSource( List list )
	{
		for ( int i = 0; i < list.size(); i++ )
		{
			PushSource source = (PushSource) list.get( i );
			if ( source.isEnabled() )
			{
				return true;
			}
		}
		return false;
	}


	@Override
	public HashMap buildState( InMemoryTreeNode root, boolean isExpanded )
	{
		return null;
	}


	public void filterByName( CharSequence query )
	{

		// An empty query collapses everything by setting an empty expanded set.
		if ( query.length() == 0 )
		{
			getTreeState().setExpandedNodes( new HashSet() );
		}
		else
		{
			// Matching is a case-insensitive substring test over the selected nodes only, so
			// "mail" matches "Email". Each match is expanded together with every ancestor, found
			// by following getNodeValue until it returns null. The root item is always expanded.
			String lowerCaseQuery = query.toString().toLowerCase();
			Set expandedNodes = new HashSet();
			List selected = treeState2.getSelectedNodes();


			for ( Iterator iterator = selected.iterator(); iterator.hasNext(); )
			{
				PushSource node = (PushSource) iterator.next();
				if ( node.getName().toLowerCase().contains( lowerCaseQuery ) )
				{
					for ( PushSource parent = (PushSource) treeState2.getNodeValue( node ); parent != null; parent = (PushSource) treeState2.getNodeValue( parent ) )
					{
						expandedNodes.add( parent );
					}
					expandedNodes.add( node );
				}
			}
			expandedNodes.add( (PushSource) getRootItem() );
			getTreeState().setExpandedNodes( expandedNodes );
		}
	}


	/**
	 * Works like filterByName, but matches by identity with search and also expands the match's
	 * direct children. A null search collapses everything.
	 */
	public void selectWithRelatives( PushSource search )
	{
		if ( search == null )
		{
			getTreeState().setExpandedNodes( new HashSet() );
		}
		else
		{
			Set expandedNodes = new HashSet();
			List selected = treeState2.getSelectedNodes();


			for ( Iterator iterator = selected.iterator(); iterator.hasNext(); )
			{
				PushSource node = (PushSource) iterator.next();
				if ( node == search )
				{
					for ( PushSource parent = (PushSource) treeState2.getNodeValue( node ); parent != null; parent = (PushSource) treeState2.getNodeValue( parent ) )
					{
						expandedNodes.add( parent );
					}
					for ( PushSource child : (List<PushSource>) treeState2.getChildren( node ) )
					{
						expandedNodes.add( child );
					}
					expandedNodes.add( node );
				}
			}
			expandedNodes.add( (PushSource) getRootItem() );
			getTreeState().setExpandedNodes( expandedNodes );
		}
	}


	public void selectSource( PushSource source )
	{

		// Goes through the parent's expandNode because this class's override calls selectSource,
		// which would recurse forever.
		super.expandNode( source );
		// If the lv field is not set, the method stops after expanding the node.
		if ( treeState2.lv == null )
		{
			return;
		}

		List listItems = treeState2.getVisibleNodes();
		int index = listItems.indexOf( source );
		// Targets three rows past the source's position, so index 5 scrolls to 8. If the source is
		// not among the visible nodes, indexOf gives -1 and the target becomes 2.
		treeState2.lv.smoothScrollToPosition( index + 3 );
	}


	public void setChangeListener( ChangeListener mChangeListener )
	{
		this.changeListener = mChangeListener;
	}


	public void setEditMode( boolean mEditMode )
	{
		this.editMode = mEditMode;
		// updateView reads editMode for colours and click handlers, so the tree is reloaded after
		// the mode changes.
		reloadTree();
	}


	/**
	 * Recursively adds sources to the tree: list1 holds the sources for level n, and list2 is the
	 * whole list that their children come from. A level with no enabled source is skipped
	 * entirely, together with its descendants. list1 is sorted in place, so the caller's list
	 * changes order. Sources with negative priority are not added, but their children are still
	 * gathered and built one level deeper.
	 */
	public final void buildTree( List list1, List list2, int n )
	{
		if ( !this.hasEnabledSource( list1 ) )
		{
			return;
		}
		Collections.sort( list1, new PushSourceComparator() );
		for ( int i = 0; i < list1.size(); ++i )
		{
			PushSource source = (PushSource) list1.get( i );
			if ( source.getPriority() >= 0 )
			{
				this.addToTree( source, n );
			}
			int pID = source.getId();
			ArrayList children = new ArrayList();
			for ( int j = 0; j < list2.size(); ++j )
			{
				if ( ((PushSource) list2.get( j )).getParentId() != pID )
				{
					continue;
				}
				children.add( (PushSource) list2.get( j ) );
			}


			// This tests all of list2 rather than children. A children list with no enabled entry
			// is stopped by the check at the start of the recursive call.
			if ( !this.hasEnabledSource( list2 ) )
			{
				continue;
			}
			this.buildTree( children, list2, n + 1 );
		}
	}


	/**
	 * A source that is already in the tree is skipped instead of failing, so a source reached
	 * twice is added once.
	 */
	public final void addToTree( PushSource pushSource, int n )
	{
		try
		{
			this.treeBuilder.addNodeAtLevel( pushSource, n );
		}
		catch ( NodeAlreadyInTreeException nodeAlreadyInTreeException )
		{
			return;
		}
	}


	@Override
	public int getNodeColor( final TreeNodeInfo node )
	{

		// Level 1 rows get the even-row colour; every other level gets the odd-row colour.
		int color = AppNavigation.getAppState().getOddRowColor();
		if ( node.getLevel() == 1 )
		{
			color = AppNavigation.getAppState().getEvenRowColor();
		}


		return color;
	}


	@Override
	public void expandNode( Object source )
	{
		// Expanding a node goes through selectSource, which also scrolls the list to it.
		this.selectSource( (PushSource) source );

	}


	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		if ( this.changeListener != null )
		{
			// Every data change is reported to the listener with state code 2.
			changeListener.onStateChanged( 2 );
		}
	}


	@Override
	public View createContentView( TreeNodeInfo node )
	{

		// Inflates a new pushSourceRow layout, whose root must be a RelativeLayout, and fills it
		// through the same updateView used for recycled rows.
		final RelativeLayout monster = (RelativeLayout) getActivity().getLayoutInflater().inflate( ResourceIds4.pushSourceRow, null );
		return updateView( monster, node );
	}


	@Override
	public View updateView( final View convertView, final TreeNodeInfo node )
	{

		ViewGroup viewGroup = (ViewGroup) convertView;

		// Each node's id is the PushSource object itself.
		final PushSource source = (PushSource) node.getId();

		TextView title = viewGroup.findViewById( ViewIds.sourceName );
		// Top-level titles get the default style, and deeper levels get the default theme.
		if ( node.getLevel() == 0 )
		{
			ViewStyles.applyDefaultStyle( title );
		}
		else
		{
			ViewStyles.applyDefaultTheme( title );
		}


		TextView day = viewGroup.findViewById( ViewIds.sourceInterval );
		ViewStyles.applyDefaultTheme( day );
		day.setTextColor( AppNavigation.getAppState().getTextColor() );
		Device veldefenDevice = PushDeviceManager.getInstance().getActiveDevice();
		// status can be null here, which is why the checks below test for it.
		DevicePushSourceStatus status = PushSourceUtils.loadStatus( this.prefs, source.getId() );
		// The interval line changes only when there is an active device. With no device, the day
		// view keeps whatever visibility the reused view already had.
		if ( veldefenDevice != null )
		{
			if ( PushSourceUtils.hasInterval( status ) )
			{
				day.setVisibility( View.VISIBLE );
				String interval = PushSourceUtils.getIntervalText( status );
				day.setText( AbstractBaseApplication.resources.getString( StringRes.intervalLabel ) + " " + interval );
			}
			else
			{
				day.setVisibility( View.GONE );
			}
		}

		TextView off = (TextView) viewGroup.findViewById( ViewIds.sourceOff );
		ViewStyles.applyDefaultTheme( off );
		off.setTextColor( AppNavigation.getAppState().getTextColor() );
		ViewStyles.applyDefaultTheme( day );
		day.setTextColor( AppNavigation.getAppState().getTextColor() );

		// OFF is shown when a stored status is inactive or the source is locked. With no stored
		// status and an unlocked source, it is hidden.
		if ( (status != null && !status.isActive()) || (source.isLocked()) )
		{
			off.setVisibility( View.VISIBLE );
			off.setText( "OFF" );
		}
		else
		{
			off.setVisibility( View.GONE );
		}


		ImageView sourceDescription = (ImageView) viewGroup.findViewById( ViewIds.sourceInfo );
		sourceDescription.setImageDrawable( DrawableUtils.createTintedDrawable( ResourceIds2.infoIcon, AppNavigation.getAppState().getPalette().getIconTint() ) );

		// The info icon appears only when the description is not blank.
		if ( !StringUtils3.isBlank( source.getDescription() ) )
		{
			sourceDescription.setVisibility( View.VISIBLE );
		}
		else
		{
			sourceDescription.setVisibility( View.GONE );
		}


		ImageView settings = (ImageView) viewGroup.findViewById( ViewIds.sourceSettings );
		settings.setImageDrawable( DrawableUtils.createTintedDrawable( ResourceIds2.settingsIcon, AppNavigation.getAppState().getPalette().getIconTint() ) );
		// The settings icon appears only on rows that have children.
		if ( node.hasChildren() )
		{
			settings.setVisibility( View.VISIBLE );
		}
		else
		{
			settings.setVisibility( View.GONE );
		}


		// In edit mode the title is highlighted only for an unlocked source with an active stored
		// status. Every other case uses the normal text colour.
		if ( editMode == true )
		{
			if ( status != null && status.isActive() && !source.isLocked() )
			{
				title.setTextColor( AppNavigation.getAppState().getHighlightColorValue() );
			}
			else
			{
				title.setTextColor( AppNavigation.getAppState().getTextColor() );
			}
		}
		else
		{
			title.setTextColor( AppNavigation.getAppState().getTextColor() );
		}


		// Listeners are set or cleared on every bind, so a reused row never keeps a handler from
		// another source or from the previous mode.
		if ( editMode == true )
		{
			sourceDescription.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Toast.makeText( PushSourceTreeAdapter.getActivity( PushSourceTreeAdapter.this ), source.getDescription(), Toast.LENGTH_LONG ).show();
				}
			} );
		}
		else
		{
			sourceDescription.setOnClickListener( null );
		}

		if ( editMode == true )
		{
			settings.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{

					openSettings( node );
				}
			} );
		}
		else
		{
			settings.setOnClickListener( null );
		}
		String sourceName = source.getName();
		// A positive id is shown as a string resource. Otherwise the raw source name is shown.
		int stringId = EditableTabActivity.getStringResourceId( sourceName, title.getContext().getPackageName() );

		if ( stringId > 0 )
		{
			title.setText( stringId );
		}
		else
		{
			title.setText( sourceName );
		}


		convertView.setTag( node.getId() );
		return viewGroup;
	}


	/**
	 * A locked source opens nothing. Otherwise the configuration screen gets the source id, with
	 * push.source.show.tree set to false for nodes with children and true for leaves.
	 */
	public void openSettings(final TreeNodeInfo node)
	{
		PushSource pushSource = (PushSource) node.getId();
		if ( pushSource.isLocked() )
		{
			return;
		}
		Intent intent = new Intent( activity4, PushNotificationConfigurationActivity.class );
		intent.putExtra( "push.source.id", pushSource.getId() );
		if ( node.hasChildren() )
		{
			intent.putExtra( "push.source.show.tree", false );
		}
		else
		{
			intent.putExtra( "push.source.show.tree", true );
		}
		activity4.startActivity( intent );
	}

}
