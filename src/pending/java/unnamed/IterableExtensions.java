/*
 * Static helpers over raw Iterable, Collection and List values: sorting, copying into lists and
 * sets, int array conversion, zipping into pairs, first, min and single lookups, and joining into
 * text. Most methods check their receiver with NullChecks.checkParameter under the name "<this>".
 * The mask overloads rely on the overloads they delegate to. Collection receivers take size-based
 * shortcuts for empty, single and bulk copies. Other Iterables are drained through toCollection
 * into a new container. The mask overloads of joinTo and joinToString replace each argument whose
 * bit is set with a default before delegating.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class IterableExtensions extends CollectionsBase {

   /**
    * A collection of 0 or 1 elements is returned through toList. A larger collection is copied
    * into a Comparable array, sorted and wrapped. Any other Iterable is copied into an ArrayList
    * and sorted in place.
    */
   public static List sorted(Iterable $this$sorted) {
      NullChecks.checkParameter($this$sorted, "<this>");
      if ($this$sorted instanceof Collection) {
         if (((Collection)$this$sorted).size() <= 1) {
            return CollectionHelpers.toList($this$sorted);
         }

         // Every element must be Comparable; toArray throws ArrayStoreException for any element
         // that is not.
         Comparable[] library = (Comparable[])((Collection)$this$sorted).toArray(new Comparable[0]);
         ArraySorting.sort(library);
         return ArrayOps.asList((Object[])library);
      }
      List list = toMutableList($this$sorted);
      ListSorting.sort(list);
      return list;
   }

   /**
    * Appends all elements to the given [destination].
    */

   public static final Collection toCollection(Iterable $this$toCollection, Collection destination) {
      NullChecks.checkParameter($this$toCollection, "<this>");
      NullChecks.checkParameter(destination, "destination");
      // Elements are added in iteration order. The destination decides what happens to duplicates;
      // a set keeps only the first. The same destination is returned, so callers can cast it back.
      Iterator iterator = $this$toCollection.iterator();
      while (iterator.hasNext()) {
         Object element = iterator.next();
         destination.add(element);
      }
      return destination;
   }

   public static int[] toIntArray(Collection $this$toIntArray) {
      NullChecks.checkParameter($this$toIntArray, "<this>");
      // The array is sized from size() before iterating. Each element must be a Number: 2.9
      // becomes 2, and a long beyond int range wraps, for example 4294967297L becomes 1.
      int[] foo = new int[$this$toIntArray.size()];
      Iterator iterator = $this$toIntArray.iterator();
      int i = 0;
      while (iterator.hasNext()) {
         Object element = iterator.next();
         foo[i++] = ((Number)element).intValue();
      }
      return foo;
   }

   public static List toList(Iterable $this$toList) {
      NullChecks.checkParameter($this$toList, "<this>");
      if ($this$toList instanceof Collection) {
         // Empty gives emptyList. A single element is read with get(0) on a List, skipping the
         // iterator, and wrapped with listOfSingle. Larger collections get an ArrayList copy.
         switch (((Collection)$this$toList).size()) {
            case 0:
               return CollectionHelpers.emptyList();
            case 1:
               return CollectionHelpers.listOfSingle($this$toList instanceof List ? ((List)$this$toList).get(0) : $this$toList.iterator().next());
            default:
               return copyToList((Collection)$this$toList);
         }
      }
      // A non-collection Iterable is first drained into a mutable list, which optimizeReadOnly
      // then turns into the result.
      return ListHelpers.optimizeReadOnly(toMutableList($this$toList));
   }

   public static final List toMutableList(Iterable $this$toMutableList) {
      NullChecks.checkParameter($this$toMutableList, "<this>");
      if ($this$toMutableList instanceof Collection) {
         // A Collection is copied in one step by the ArrayList constructor; any other Iterable is
         // added element by element.
         return copyToList((Collection)$this$toMutableList);
      }
      return (List)toCollection($this$toMutableList, new ArrayList());
   }


   public static final List copyToList(Collection $this$toMutableList) {
      NullChecks.checkParameter($this$toMutableList, "<this>");
      return new ArrayList($this$toMutableList);
   }


   public static Set toSet(Iterable $this$toSet) {
      NullChecks.checkParameter($this$toSet, "<this>");
      if ($this$toSet instanceof Collection) {
         // LinkedHashSet keeps first-seen order and drops repeats, so [b, a, b] gives {b, a}.
         return new LinkedHashSet((Collection)$this$toSet);
      }
      return (Set)toCollection($this$toSet, new LinkedHashSet());
   }

   public static Set toHashSet(Iterable $this$toHashSet) {
      NullChecks.checkParameter($this$toHashSet, "<this>");
      if ($this$toHashSet instanceof Collection) {
         // Empty and single-element collections use emptySet and setOf. Larger ones fill a
         // LinkedHashSet presized by mapCapacity, so it does not resize while filling.
         switch (((Collection)$this$toHashSet).size()) {
            case 0:
               return Sets.emptySet();
            case 1:
               return Sets.setOf($this$toHashSet instanceof List ? ((List)$this$toHashSet).get(0) : $this$toHashSet.iterator().next());
            default:
               return (Set)toCollection($this$toHashSet, new LinkedHashSet(CapacityHelpers.mapCapacity(((Collection)$this$toHashSet).size())));
         }
      }
      // A non-collection Iterable is drained into a LinkedHashSet before optimizeReadOnlySet is
      // applied.
      return (Set)SetUtilsKt.optimizeReadOnlySet((Set)toCollection($this$toHashSet, new LinkedHashSet()));
   }

   /**
    * Returns a list of pairs built from elements of both collections with same indexes.
    * List has length of shortest collection.
    */

   public static List zip(Iterable $this$zip, Iterable other) {
      NullChecks.checkParameter($this$zip, "<this>");
      NullChecks.checkParameter(other, "other");
      Iterator first = $this$zip.iterator();
      Iterator second = other.iterator();
      // The initial capacity is the smaller of the two sizes, with 10 used for a side whose size
      // sizeOrDefault cannot report. Sizes 3 and 5 give capacity 3.
      ArrayList list = new ArrayList(
            Math.min(CollectionHelpers.sizeOrDefault($this$zip, 10), CollectionHelpers.sizeOrDefault(other, 10)));
      // Pairing stops at the shorter side; the leftover elements of the longer side are never
      // read. With sizes 3 and 5, the result holds 3 pairs.
      while (first.hasNext() && second.hasNext()) {
         list.add(PairFactory.create(first.next(), second.next()));
      }
      return list;
   }

   public static Object firstOrNull(List $this$firstOrNull) {
      NullChecks.checkParameter($this$firstOrNull, "<this>");
      // null is returned both for an empty list and for a list whose first element is null.
      return $this$firstOrNull.isEmpty() ? null : $this$firstOrNull.get(0);
   }


   /**
    * Appends the string from all the elements separated using [separator] and using the given [prefix] and [postfix] if supplied.
    * If the collection could be huge, you can specify a non-negative value of [limit], in which case only the first [limit]
    * elements will be appended, followed by the [truncated] string (which defaults to "...").
    */
   public static final Appendable joinTo(Iterable $this$joinTo, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ElementTransform transform) {
      try {
         NullChecks.checkParameter($this$joinTo, "<this>");
         NullChecks.checkParameter(buffer, "buffer");
         NullChecks.checkParameter(separator, "separator");
         NullChecks.checkParameter(prefix, "prefix");
         NullChecks.checkParameter(postfix, "postfix");
         NullChecks.checkParameter(truncated, "truncated");
         buffer.append(prefix);
         int count = 0;
         for (Iterator i$ = $this$joinTo.iterator(); i$.hasNext(); ) {
            Object i = i$.next();
            // count is raised before the separator is written, so a separator precedes every
            // element after the first, including the first element past the limit. With [a, b, c],
            // separator ", ", limit 2 and truncated "...", the result is "a, b, ...".
            if (++count > 1) {
               buffer.append(separator);
            }
            // A negative limit means no limit. With limit 0 and [a], nothing is appended, the loop
            // breaks, and only prefix, truncated and postfix are written.
            if (limit < 0 || count <= limit) {
               TextUtilsKt.appendElement(buffer, i, transform);
               continue;
            }
            break;
         }
         if (limit >= 0 && count > limit) {
            buffer.append(truncated);
         }
         buffer.append(postfix);
         return buffer;
      } catch (Throwable thrown) {
         // Appendable.append can throw the checked IOException; rethrow passes it on without a
         // throws clause.
         throw rethrow(thrown);
      }
   }

   public static Appendable joinTo(Iterable $this$joinTo, final Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ElementTransform transform, int mask, Object marker) {
      // Bit 1 is not used here because buffer has no default. For example, mask 18 (2 | 16) sets
      // only separator to ", " and limit to -1. marker is ignored.
      if ((mask & 2) != 0) {
         separator = ", ";
      }
      if ((mask & 4) != 0) {
         prefix = "";
      }
      if ((mask & 8) != 0) {
         postfix = "";
      }
      if ((mask & 16) != 0) {
         limit = -1;
      }
      if ((mask & 32) != 0) {
         truncated = "...";
      }
      if ((mask & 64) != 0) {
         transform = null;
      }
      return joinTo($this$joinTo, buffer, separator, prefix, postfix, limit, truncated, transform);
   }

   /**
    * Creates a string from all the elements separated using [separator] and using the given [prefix] and [postfix] if supplied.
    * If the collection could be huge, you can specify a non-negative value of [limit], in which case only the first [limit]
    * elements will be appended, followed by the [truncated] string (which defaults to "...").
    */

   public static final String joinToString(Iterable $this$joinToString, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ElementTransform transform) {
      NullChecks.checkParameter($this$joinToString, "<this>");
      NullChecks.checkParameter(separator, "separator");
      NullChecks.checkParameter(prefix, "prefix");
      NullChecks.checkParameter(postfix, "postfix");
      NullChecks.checkParameter(truncated, "truncated");
      // The cast holds because joinTo returns the same buffer it was given, here the new
      // StringBuilder.
      String string = ((StringBuilder)joinTo($this$joinToString, (Appendable)new StringBuilder(), separator, prefix, postfix, limit, truncated, transform)).toString();
      NullChecks.checkExpression(string, "joinTo(StringBuilder(), \u2026ed, transform).toString()");
      return string;
   }

   public static String joinToString(Iterable $this$joinToString, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, ElementTransform transform, int mask, Object marker) {
      // The bits sit one position lower than in the joinTo mask overload, because this signature
      // has no buffer parameter. Mask 63 applies every default, so [a, b, c] gives "a, b, c".
      if ((mask & 1) != 0) {
         separator = ", ";
      }
      if ((mask & 2) != 0) {
         prefix = "";
      }
      if ((mask & 4) != 0) {
         postfix = "";
      }
      if ((mask & 8) != 0) {
         limit = -1;
      }
      if ((mask & 16) != 0) {
         truncated = "...";
      }
      if ((mask & 32) != 0) {
         transform = null;
      }
      return joinToString($this$joinToString, separator, prefix, postfix, limit, truncated, transform);
   }


   /**
    * Returns the smallest element or `null` if there are no elements.
    */

   public static Comparable min(Iterable $this$min) {
      NullChecks.checkParameter($this$min, "<this>");
      Iterator iterator = $this$min.iterator();
      if (!iterator.hasNext()) {
         return null;
      }
      Comparable min = (Comparable) iterator.next();
      while (iterator.hasNext()) {
         Comparable e = (Comparable) iterator.next();
         // The current minimum is replaced only when it compares strictly greater, so ties keep
         // the earliest element: [3, 1, 1] returns the first 1. Elements must be Comparable and
         // non-null.
         if (min.compareTo(e) <= 0)
            continue;
         min = e;
      }
      return min;
   }


   /**
    * Returns the single element, or throws an exception if the collection is empty or has more than one element.
    */

   public static Object single(Iterable $this$single) {
      NullChecks.checkParameter($this$single, "<this>");
      // Lists are decided by size alone. Other Iterables read at most two elements.
      if ($this$single instanceof List) {
         return singleOfList((List) $this$single);
      }
      Iterator iterator = $this$single.iterator();
      if (!iterator.hasNext()) {
         throw new NoSuchElementException("Collection is empty.");
      }
      Object singleElement = iterator.next();
      if (iterator.hasNext()) {
         throw new IllegalArgumentException("Collection has more than one element.");
      }
      return singleElement;
   }

   public static final Object singleOfList(List $this$single) {
      NullChecks.checkParameter($this$single, "<this>");
      // Size 0 throws NoSuchElementException, size 1 returns the element, and any larger size
      // throws IllegalArgumentException.
      switch ($this$single.size()) {
         case 0:
            throw new NoSuchElementException("List is empty.");
         case 1:
            return $this$single.get(0);
      }
      throw new IllegalArgumentException("List has more than one element.");
   }

   // Rethrows any exception, including checked ones, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
      // RuntimeException return type lets callers write "throw rethrow(...)" so the compiler sees
      // that the path ends.
      throw (T) thrown;
   }
}
