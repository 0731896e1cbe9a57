/*
 * Collects a name plus ordered ConfigEntry and NewsTypeEntry items. The constructor creates both
 * lists empty, the getters return the live lists themselves, and setName returns this so calls can
 * be chained.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ConfigBuilder {

   public String name;
   public List entries;
   public List notes;

   public ConfigBuilder() {
      entries = new ArrayList();
      notes = new ArrayList();
   }

   public void addEntry(ConfigEntry entry) {
      entries.add(entry);
   }
   public void addNote(NewsTypeEntry note) {
      notes.add(note);
   }

   public String getName() {

      return name;
   }

   public List getEntries() {

      return entries;
   }

   public List getNotes() {
      return notes;
   }

   public ConfigBuilder setName(String name) {
      this.name = name;
      return this;
   }
}
