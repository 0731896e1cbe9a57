/*
 * Keeps listener registrations in one list per string key, with the keys held in a separate
 * ordered list that sets lookup order. register appends a registration to its key's list, creating
 * the key and the list on first use. getListeners and getTargetTypes walk the keys in that order
 * and collect the listeners or target types of registrations matching a queried event type and
 * target type. reorderKeys changes only that walk order. Every public method synchronizes on the
 * registry, so keys and listenersByKey change together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventListenerRegistry {

	public static class Registration {
	    public final Class eventType;
	    public final Class targetType;
	    public final SourceDecoder listener;

		public Registration(Class eventType, Class targetType, SourceDecoder listener) {
			this.eventType = eventType;
			this.targetType = targetType;
			this.listener = listener;
		}

		/**
		 * Event types match upward and target types downward: a registration for Object events and
		 * String targets matches a query for Integer and CharSequence, since Object accepts
		 * Integer and CharSequence accepts String.
		 */
		public boolean matches(Class eventType, Class targetType) {
			return this.eventType.isAssignableFrom(eventType) && targetType.isAssignableFrom(this.targetType);
		}
	}

	public final List keys = new ArrayList();

	public final Map listenersByKey = new HashMap();

	public synchronized void register(String key, SourceDecoder listener, Class eventType, Class targetType) {
		List deliveries = getOrCreateBucket(key);
		deliveries.add(new Registration(eventType, targetType, listener));
	}

	public synchronized List getListeners(Class eventType, Class targetType) {
		List result = new ArrayList();

		Iterator keyIterator = keys.iterator();
		while (keyIterator.hasNext()) {
			String key = (String) keyIterator.next();
			List deliveries = (List) listenersByKey.get(key);
			// A key can be in keys without a list, for example one added only through reorderKeys.
			if (deliveries == null) {
				continue;
			}

			Iterator deliveryIterator = deliveries.iterator();
			while (deliveryIterator.hasNext()) {
				Registration delivery = (Registration) deliveryIterator.next();
				if (delivery.matches(eventType, targetType)) {
					result.add(delivery.listener);
				}
			}
		}

		return result;
	}

	public final synchronized List getOrCreateBucket(String key) {
		if (keys.contains(key) == false) {
			keys.add(key);
		}

		List bucket = (List) listenersByKey.get(key);
		if (bucket == null) {
			bucket = new ArrayList();
			listenersByKey.put(key, bucket);
		}
		return bucket;
	}

	public synchronized List getTargetTypes(Class eventType, Class targetType) {
		List result = new ArrayList();

		Iterator keyIterator = keys.iterator();
		while (keyIterator.hasNext()) {
			String key = (String) keyIterator.next();
			List deliveries = (List) listenersByKey.get(key);
			if (deliveries == null) {
				continue;
			}

			Iterator deliveryIterator = deliveries.iterator();
			while (deliveryIterator.hasNext()) {
				Registration delivery = (Registration) deliveryIterator.next();
				// Classes are compared with equals, so each target type is listed once, in
				// first-seen order.
				if (delivery.matches(eventType, targetType) && !result.contains(delivery.targetType)) {
					result.add(delivery.targetType);
				}
			}
		}

		return result;
	}

	/**
	 * Given keys come first, then the previous keys not among them, in their old order: keys [a,
	 * b, c] with orderedKeys [c, x] become [c, x, a, b]. A key repeated in orderedKeys is kept
	 * twice, so its listeners are collected twice.
	 */
	public synchronized void reorderKeys(List orderedKeys) {
		List previousKeys = new ArrayList(this.keys);
		this.keys.clear();

		Iterator orderedIterator = orderedKeys.iterator();
		while (orderedIterator.hasNext()) {
			this.keys.add((String) orderedIterator.next());
		}

		Iterator previousIterator = previousKeys.iterator();
		while (previousIterator.hasNext()) {
			String previousKey = (String) previousIterator.next();
			if (orderedKeys.contains(previousKey)) {
				continue;
			}
			this.keys.add(previousKey);
		}
	}
}
