/*
 * Holds integer resource identifiers, two of them taken from the generated layout and id resource
 * classes.
 */
package unnamed;

public abstract class ResourceIds
{

   public static final int resourceId = 2131099794;

   // part holders
   public static final int providerListItem = com.veldefen.stocks.R.layout.provider_list_item;
   public static final int trades_empty_view = com.veldefen.stocks.R.id.trades_empty_view;
}
