/*
 * Presents a UserAccount as a Labeled entry, with the email as primary text and the user id as
 * title. isTerminal is always true. It can be built from plain fields or parsed from a JSONObject.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEntry extends UserAccount implements Labeled {
   public JsonEntry(String first, String second, BrokerAccount group, boolean flag, String third) {
      super(first, second, group, flag, third);
   }

   public JsonEntry(BrokerInfo2 factory, JSONObject object, boolean flag) throws JSONException {
      super(factory, object, flag);
   }

   @Override
   public String getPrimaryText() {
      return this.getEmail();
   }

   @Override
   public boolean isTerminal() {
      return true;
   }

   @Override
   public String getTitle() {
      return this.getUserId();
   }
}
