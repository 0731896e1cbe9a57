/*
 * Holds per-key display text for an event: names, messages, and cancel and done button labels,
 * each in a map keyed by string, plus a title, a NamedSet handler and a checked flag. Each text
 * getter looks up the requested key first, then falls back to the entry stored under the event's
 * own name. Button labels finally fall back to "Cancel" and "Done", while names and messages
 * return null when both lookups miss.
 */
package unnamed;

import java.util.HashMap;

public class EventContent {
   public String name;
   public String title;
   public NamedSet handler;
   public HashMap names;
   public HashMap messages;
   public HashMap cancelBtns;
   public HashMap doneBtns;
   public boolean checked;

   /**
    * With no name set, the fallback lookups use a null key, which HashMap accepts; they then find
    * only entries stored under null.
    */
   public EventContent() {
      this.names = new HashMap();
      this.messages = new HashMap();
      this.cancelBtns = new HashMap();
      this.doneBtns = new HashMap();
   }

   public EventContent(String name) {
      this.name = name;
      this.names = new HashMap();
      this.messages = new HashMap();
      this.cancelBtns = new HashMap();
      this.doneBtns = new HashMap();
   }

   /**
    * The requested key wins over the event-name entry. Example: with {"a":"Stop"} and name "a",
    * key "b" gives "Stop", and an empty map gives "Cancel".
    */
   public String getCancelLabel(String key) {
      String label = (String)this.cancelBtns.get(key);
      if (label == null) {
         if (this.cancelBtns.get(this.name) != null) {
            label = (String)this.cancelBtns.get(this.name);
         } else {
            label = "Cancel";
         }
      }

      return label;
   }

   public String getName() {
      return this.name;
   }

   public String getDoneLabel(String key) {
      String label = (String)this.doneBtns.get(key);
      if (label == null) {
         if (this.doneBtns.get(this.name) != null) {
            label = (String)this.doneBtns.get(this.name);
         } else {
            label = "Done";
         }
      }

      return label;
   }

   public NamedSet getHandler() {
      return this.handler;
   }

   public String getMessage(String key) {
      String message = (String)this.messages.get(key);
      if (message == null) {
         message = (String)this.messages.get(this.name);
      }

      return message;
   }

   public String getDisplayName(String key) {
      String displayName = (String)this.names.get(key);
      if (displayName == null) {
         displayName = (String)this.names.get(this.name);
      }

      return displayName;
   }

   public boolean isChecked() {
      return this.checked;
   }

   /**
    * Replaces the whole map. A null map makes later lookups throw NullPointerException.
    */
   public void setCancelBtns(HashMap cancelBtns) {
      this.cancelBtns = cancelBtns;
   }

   public void setDoneBtns(HashMap doneBtns) {
      this.doneBtns = doneBtns;
   }

   public void setHandler(NamedSet handler) {
      this.handler = handler;
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setMessages(HashMap messages) {
      this.messages = messages;
   }

   public void setNames(HashMap names) {
      this.names = names;
   }

   @Override
   public String toString() {
      return "EventContentDTO{names=" + this.names + ", messages=" + this.messages + ", cancelBtns=" + this.cancelBtns + ", doneBtns=" + this.doneBtns + '}';
   }
}
