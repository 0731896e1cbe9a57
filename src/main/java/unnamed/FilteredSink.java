/*
 * MessageVisitor decorator that forwards each message to a delegate unless a registered filter
 * rejects it. Connection events, chart updates, details, items, alert errors, maps, series buffers
 * and two more message types always pass straight through. Item arrays, wrapped records, circular
 * buffers, named lists and (kind, count) calls are checked against the filters in insertion order.
 * The first filter whose match method returns true drops the message; it is forwarded only when
 * every filter returns false or none is registered.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilteredSink implements MessageVisitor {
	public final MessageVisitor delegate;
	public final List filters;

	public FilteredSink(MessageVisitor delegate) {
		this.delegate = delegate;
		// Iterators over a CopyOnWriteArrayList are snapshots, so filters can be added or removed
		// during a visit without a ConcurrentModificationException.
		this.filters = new CopyOnWriteArrayList();
	}

	public void addFilter(RecordFilter filter) {
		this.filters.add(filter);
	}

	public void removeFilter(RecordFilter filter) {
		this.filters.remove(filter);
	}

	@Override
	public void visit(ConnectionEvent eventData) {
		this.delegate.visit(eventData);
	}

	@Override
	public void visit(ItemArrayMessage msg) {
		if (this.filters.isEmpty()) {
			delegate.visit(msg);
		} else {
			// Records are unwrapped once up front and shared by every filter's matchesAll call.
			OrderDetails[] records = this.toTradeFilters(msg.getItems());
			Iterator it = this.filters.iterator();

			RecordFilter filter;
			// The loop ends only when a filter matches, which returns without forwarding; the
			// delegate is called once the iterator runs out. With filters A and B, if A returns
			// false and B returns true, the message is dropped.
			do {
				if (!it.hasNext()) {
					this.delegate.visit(msg);
					return;
				}

				filter = (RecordFilter) it.next();
			} while (!filter.matchesAll(records, msg.getCount()));

		}
	}

	@Override
	public void visit(ChartUpdateResponse msg) {
		this.delegate.visit(msg);
	}

	@Override
	public void visit(ShortCodeMessage msg) {
		this.delegate.visit(msg);
	}

	@Override
	public void visit(Code44Message msg) {
		this.delegate.visit(msg);
	}

	@Override
	public void visit(WrappedRecord msg) {
		if (this.filters.isEmpty()) {
			this.delegate.visit(msg);
		} else {
			Iterator it = this.filters.iterator();

			RecordFilter filter;
			do {
				if (!it.hasNext()) {
					this.delegate.visit(msg);
					return;
				}

				filter = (RecordFilter) it.next();
			} while (!filter.matches(msg.getRecord(), msg.getCode()));

		}
	}

	@Override
	public void visit(DetailsMessage msg) {
		this.delegate.visit(msg);
	}

	@Override
	public void visit(ItemsMessage msg) {
		this.delegate.visit(msg);
	}

	@Override
	public void visit(CircularBuffer msg) {
		if (this.filters.isEmpty()) {
			this.delegate.visit(msg);
		} else {
			OrderDetails[] records = this.toTradeFilters(msg.toArray());
			Iterator it = this.filters.iterator();

			RecordFilter filter;
			do {
				if (!it.hasNext()) {
					this.delegate.visit(msg);
					return;
				}

				filter = (RecordFilter) it.next();
			} while (!filter.matchesAny(records, msg.getKind()));

		}
	}

	@Override
	public void visit(AlertErrorResponse msg) {
		this.delegate.visit(msg);
	}

	@Override
	public void visit(MapObjectResponse msg) {
		this.delegate.visit(msg);
	}

	@Override
	public void visit(NamedListMessage msg) {
		if (this.filters.isEmpty()) {
			this.delegate.visit(msg);
		} else {
			Iterator it = this.filters.iterator();

			RecordFilter filter;
			do {
				if (!it.hasNext()) {
					this.delegate.visit(msg);
					return;
				}

				filter = (RecordFilter) it.next();
			} while (!filter.matchesText(msg.getName(), msg.getCount()));

		}
	}

	@Override
	public void visit(int kind, byte count) {
		if (this.filters.isEmpty()) {
			this.delegate.visit(kind, count);
		} else {
			Iterator it = this.filters.iterator();

			RecordFilter filter;
			do {
				if (!it.hasNext()) {
					this.delegate.visit(kind, count);
					return;
				}

				filter = (RecordFilter) it.next();
			} while (!filter.isHidden(kind));

		}
	}

	/**
	 * Unwraps each WrappedRecord to its record, keeping order and length; an empty input gives an
	 * empty array.
	 */
	public final OrderDetails[] toTradeFilters(WrappedRecord[] records) {
		int len = records.length;
		OrderDetails[] array = new OrderDetails[len];

		for (int i = 0; i < len; ++i) {
			array[i] = records[i].getRecord();
		}

		return array;
	}

	@Override
	public void visit(SeriesBuffer seriesBuffer) {
		this.delegate.visit(seriesBuffer);
	}
}
