/*
 * Keeps an ordered list of CodedMessage entries, each pairing an integer code, such as a colour,
 * with a description. Entries are added one at a time, filled once from a colour array or a
 * fallback list, read by index, or copied out as an array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LineColorList
{
   public final List entries;

   public LineColorList()
   {
      entries = new ArrayList();
   }

   public void addEntry(final int pEntryCode, final String pDescription)
   {
      this.entries.add(new CodedMessage(pEntryCode, pDescription));
   }

   public void append(final CodedMessage pEntry)
   {
      this.entries.add(pEntry);
   }

   public void populateIfEmpty(final String pDescription, final SeriesColor[] pEntryNames, final LineColorList pRaw)
   {
      // Populates only if still empty.
      if (entries.size() == 0)
      {
         // A null or empty colour array falls back to pRaw, which must then be non-null. Every
         // entry added from the array shares the one description.
         if (pEntryNames != null && pEntryNames.length > 0)
         {
            for (int i = 0; i < pEntryNames.length; i++)
            {
               addEntry(pEntryNames[i].getColor(), pDescription);
            }
         }
         else
         {
            // Otherwise copies the entries of the fallback list.
            for (int i = 0; i < pRaw.size(); i++)
            {
               append(pRaw.getEntry(i));
            }
         }
      }
   }

   public CodedMessage[] toArray()
   {
      // Each entry is cast while copying because the backing list is raw.
      final CodedMessage[] entary = new CodedMessage[entries.size()];
      for (int i = 0; i < entries.size(); i++)
      {
         entary[i] = (CodedMessage) entries.get(i);
      }
      return entary;
   }

   public void clear()
   {
      entries.clear();
   }

   /**
    * Adds the colour of the line named pLabel, as the chart files list each line's colour and name.
    */
   public void setColor(final int pColor, final String pLabel)
   {
      addEntry(pColor, pLabel);
   }

   public CodedMessage getEntry(final int pIdx)
   {
      return (CodedMessage) entries.get(pIdx);
   }

   public int size()
   {
      return entries.size();
   }
}
