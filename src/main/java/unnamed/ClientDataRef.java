/*
 * A widget item that only holds a name, set at construction.
 */
package unnamed;

public class ClientDataRef extends WidgetItem
{
   public String name;
   
   public ClientDataRef(String name)
   {
      this.name = name;
   }
   
   public String getName()
   {
      return name;
   }
   
}
