/*
 * Keeps recently used chart settings in a SharedPreferences obtained through PreferencesMigration:
 * two plain strings and two integer-to-integer maps. Each map is stored as one string of key|value
 * pairs joined by commas. The setters write that format and the getters parse it, so both sides
 * must keep it. Writes use apply, so they are saved asynchronously, and clear removes every key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class RecentStore
{

	public final SharedPreferences prefs;


	public RecentStore( Context context, String userKey, String pname )
	{
		// Slashes in userKey become underscores, so "a/b" becomes "a_b". A null key is passed on
		// as null.
		prefs = PreferencesMigration.getPreferences( context, "veldefen_recent_", userKey != null ? userKey.replaceAll( "/", "_" ) : userKey, pname );
	}


    public void clear()
    {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }


	public String getChartLinesRecents()
	{
		return prefs.getString( "CHART_LINES_RECENTS", null );
	}


	public String getRecentStudies()
	{
		return prefs.getString( "recent_studies", null );
	}


	public Map getRecentTimePeriodFrequencies()
	{
		// Parses "3|1,5|2" into {3=1, 5=2}, and a repeated key keeps its later value. A token
		// without a | makes indexOf return -1, so substring throws; non-numeric parts make
		// parseInt throw. With nothing stored, the result is an immutable empty map, so callers
		// must not add to it.
		String s = prefs.getString( "recent_time_period_frequencies", null );
		if ( s != null )
		{
			Map pairs = new HashMap();
			StringTokenizer st = new StringTokenizer( s, "," );
			while ( st.hasMoreTokens() )
			{
				String pair = st.nextToken();
				int cmi = pair.indexOf( "|" );
				int timeScaleIndex = Integer.parseInt( pair.substring( 0, cmi ) );
				int timePeriodIndex = Integer.parseInt( pair.substring( cmi + 1 ) );

				pairs.put(timeScaleIndex, timePeriodIndex);
			}

			return pairs;
		}
		else
		{
			return Collections.emptyMap();
		}
	}


	public Map getRecentTimeScaleFrequencies()
	{
		// Uses the same format and has the same failure cases as the time period map, under its
		// own key.
		String s = prefs.getString( "recent_time_scale_frequencies", null );

		if ( s != null )
		{
			Map pairs = new HashMap();
			StringTokenizer st = new StringTokenizer( s, "," );
			while ( st.hasMoreTokens() )
			{
				String pair = st.nextToken();
				int cmi = pair.indexOf( "|" );
				int tsIndex = Integer.parseInt( pair.substring( 0, cmi ) );
				int tsByIndex = Integer.parseInt( pair.substring( cmi + 1 ) );

				pairs.put(tsIndex, tsByIndex);
			}

			return pairs;
		}
		else
		{
			return Collections.emptyMap();
		}
	}


	public void setChartLinesRecents( String s )
	{
		SharedPreferences.Editor d = prefs.edit();
		d.putString( "CHART_LINES_RECENTS", s );
		d.apply();

	}


	public void setRecentStudies( String s )
	{
		SharedPreferences.Editor d = prefs.edit();
		d.putString( "recent_studies", s );
		d.apply();

	}


	public void setRecentTimePeriodFrequencies( Map lastFrequencies )
	{
		// Builds key|value pairs separated by commas with no trailing comma, so {3=1, 5=2} gives
		// "3|1,5|2" in the map's iteration order. Keys and values are unboxed to int, so they must
		// not be null. An empty map stores "", which the getter reads back as an empty map.
		StringBuilder noteStringSb = new StringBuilder();
		Set<Map.Entry<Integer, Integer>> entries = lastFrequencies.entrySet();

		for ( Iterator<Map.Entry<Integer, Integer>> it = entries.iterator(); it.hasNext(); )
		{
			Map.Entry<Integer, Integer> entry = it.next();
			int key = entry.getKey();
			int value = entry.getValue();

			noteStringSb.append( key ).append( "|" ).append( value );
			if ( it.hasNext() )
			{
				noteStringSb.append( "," );
			}
		}

		SharedPreferences.Editor d = prefs.edit();
		d.putString( "recent_time_period_frequencies", noteStringSb.toString() );
		d.apply();
	}


	public void setRecentTimeScaleFrequencies( Map lastTimeScales )
	{
		// Uses the same encoding as setRecentTimePeriodFrequencies, stored under the time scale
		// key.
		StringBuilder noteStringSb = new StringBuilder();
		Set entries = lastTimeScales.entrySet();

		for ( Iterator<Map.Entry<Integer, Integer>> it = entries.iterator(); it.hasNext(); )
		{
			Map.Entry<Integer, Integer> entry = it.next();
			int key = entry.getKey();
			int value = entry.getValue();

			noteStringSb.append( Integer.toString( key ) ).append( "|" ).append( Integer.toString( value ) );
			if ( it.hasNext() )
			{
				noteStringSb.append( "," );
			}
		}

		SharedPreferences.Editor d = prefs.edit();
		d.putString( "recent_time_scale_frequencies", noteStringSb.toString() );
		d.apply();
	}
}
