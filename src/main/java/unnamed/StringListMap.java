/*
 * Maps lists of names to a ValueRecord. findValue scans every key list and returns the value of
 * the first list containing the name, or null. HashMap order decides which wins when a name
 * appears in several lists.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StringListMap {
  
  public HashMap entries = new HashMap();

  
  public ValueRecord findValue( String name ) {
    for ( Iterator it = entries.keySet().iterator(); it.hasNext(); ) {
      List entry = (List) it.next();
      if ( entry.contains( name ) )
        return ( ValueRecord ) entries.get( entry );

    }
    return null;
  }
  
  public void addEntry( List names, ValueRecord value ) {
    entries.put( names, value );
  }
  
}
