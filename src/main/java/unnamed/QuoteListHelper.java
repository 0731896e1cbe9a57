/*
 * Helpers that search lists of NewsSourceGroup. The raw lists are cast element by element, so a
 * foreign element throws ClassCastException during the scan. findByKeyType chooses between
 * matching series labels and matching titles.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuoteListHelper {
	public List items;

	public QuoteListHelper(List items) {
		this.items = items;
	}

	public int getFirstId() {
		// Throws if items is empty.
		return ((NewsSourceGroup) this.items.get(0)).getHeight();
	}

	public NewsSourceGroup findByNewsKeyword(List list, String keyword) {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			NewsSourceGroup q = (NewsSourceGroup) it.next();

			Iterator jt = q.getSeries().iterator();
			while (jt.hasNext()) {
				RequestOptions entry = (RequestOptions) jt.next();

				// Groups are scanned in list order, and the first one holding any entry with this
				// exact label wins.
				if (entry.getLabel().equals(keyword)) {
					return q;
				}
			}
		}
		return null;
	}

	public NewsSourceGroup findByKeyType(List list, String keyType, String value) {
		// Only the exact, case-sensitive key "NEWS_SEARCH_KEYWORD" searches labels. Any other
		// keyType is matched as a title, and value is ignored.
		if (keyType.equals("NEWS_SEARCH_KEYWORD")) {
			return this.findByNewsKeyword(list, value);
		}
		return this.findByType(list, keyType);
	}

	public NewsSourceGroup findByType(List list, String type) {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			NewsSourceGroup q = (NewsSourceGroup) it.next();

			if (q.getTitle().equals(type)) {
				return q;
			}
		}
		return null;
	}

	/**
	 * Collects every matching title, where findByType stops at the first. The result is an empty
	 * list when none match.
	 */
	public List filterByType(List list, String type) {
		List out = new ArrayList();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			NewsSourceGroup q = (NewsSourceGroup) it.next();

			if (q.getTitle().equals(type)) {
				out.add(q);
			}
		}
		return out;
	}

	/**
	 * Works on the held items, not on a parameter, and flattens each group's series in order.
	 */
	public List getAllSubItems() {
		List lunges = new ArrayList();
		
		Iterator it = this.items.iterator();
		while (it.hasNext()) {
			NewsSourceGroup q = (NewsSourceGroup) it.next();

			lunges.addAll(q.getSeries());
		}
		return lunges;
	}
}
