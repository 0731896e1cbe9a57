/*
 * Serializes a chart request's criteria to a DataOutputStream. It first checks the criteria and
 * its type, then picks a field layout by that type; both layouts begin with the same four fields.
 */
package unnamed;

import com.veldefen.swsapi.requests.chart.historical.ChartRequestCriteriaType;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ChartRequestCriteriaWriter {

	/**
	 * Throws IOException, not NullPointerException, when the criteria or its type is null. A type
	 * with no case here also throws, so adding a criteria type needs a new branch and writer.
	 */
	public static final void writeCriteria(final DataOutputStream stream, final ChartRequest criteria) throws IOException {
		if (criteria == null)
			throw new IOException("chartRequestCriteria is null");

		final ChartRequestCriteriaType criteriaType = criteria.getType();
		if (criteriaType == null)
			throw new IOException("ChartRequestCriteriaType is null");

		switch (criteriaType) {
		case SIMPLE:
			writeSimpleCriteria(stream, (SimpleCriteria) criteria);
			break;

		case FROM_TIME_PAGED:
			writeTimePagedCriteria(stream, (HistoricalChartRequestCriteria) criteria);
			break;
		default:
			throw new IOException("Unwrittable ChartRequestCriteriaType");
		}
	}

	/**
	 * Wire order is type byte, symbol as writeUTF (2-byte length, then modified UTF-8), int time
	 * scale, then short period; a reader must use the same order.
	 */
	public static final void writeSimpleCriteria(final DataOutputStream stream,
			final SimpleCriteria criteria) throws IOException {
		stream.writeByte(criteria.getType().getByteCode());
		stream.writeUTF(criteria.getSymbol());

		stream.writeInt(criteria.getTimeScale());
		// writeShort keeps only the low 16 bits of the period value.
		stream.writeShort(criteria.getPeriod());
	}

	/**
	 * Writes the simple layout first, then an int from-time and two booleans (inclusive, then
	 * future direction), each one byte.
	 */
	public static final void writeTimePagedCriteria(final DataOutputStream stream, final HistoricalChartRequestCriteria criteria)
			throws IOException {
		stream.writeByte(criteria.getType().getByteCode());
		stream.writeUTF(criteria.getSymbol());

		stream.writeInt(criteria.getTimeScale());
		stream.writeShort(criteria.getPeriod());

		stream.writeInt(criteria.getFromTime());
		stream.writeBoolean(criteria.isFromTimeInclusive());
		stream.writeBoolean(criteria.isFutureDirection());
	}
}
