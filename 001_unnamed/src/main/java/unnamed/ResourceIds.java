package unnamed;

public abstract class ResourceIds
{

   /**
    * This is a fixed Android resource id. It has to stay in step with the app's generated resource
    * ids.
    */
   public static final int resourceId = 2131099794;
}
