/*
 * Stores several parallel series of doubles as rows that share one column count. Every row grows
 * by 200 slots when a new column does not fit. appendRow, setColumn and replaceLast write one
 * value per row at a column. maxAt and minAt scan a column and skip NaN, unless fixedRow or
 * activeRow pins the answer to a single row. Every method synchronises on the instance.
 */
package unnamed;

public class RollingDoubleBuffer {
	/**
	 * Indexed as rows[row][column]. Rows may be longer than count; slots past count are unused
	 * capacity.
	 */
	public double[][] rows = new double[0][];
	public int count = 0;
	/**
	 * -1 means no pinned row. setRows with exactly one row sets both to 0.
	 */
	public int fixedRow = -1;
	public int activeRow = -1;

	public synchronized void appendRow(double ... values) {
        int n = 0;
        int idx = count;
        // values[n] goes into row n, so values needs at least as many entries as there are rows.
        // Example: count 200 and row length 200 gives a new row of length 400, the first 200
        // values copied, the new value at index 200, and count 201.
        for(double[] row : rows) {
	        if(idx == row.length){
	            double[] tmp = new double[idx+200];
	            System.arraycopy(row,0,tmp,0,idx);
	            row = tmp;
	            // The loop variable is only a local copy, so the grown array must be stored back
	            // into rows or it would be lost.
	            rows[n] = row;
	        }
	        row[idx] = values[n++];
        }
        count = idx+1;
    }

    public synchronized double maxAt(int idx) {
		// An index past count, or a column that is entirely NaN, yields -Double.MAX_VALUE.
		if(idx >= count)return -Double.MAX_VALUE;
		if(fixedRow >= 0) return Double.isNaN(rows[fixedRow][idx]) ? -Double.MAX_VALUE : rows[fixedRow][idx];
	    double max = -Double.MAX_VALUE;
	    for(int i = 0; i < rows.length;i++) {
		    if(!Double.isNaN(rows[i][idx])) max = Math.max(max,rows[i][idx]);
	    }
	    return max;
    }

	public synchronized double minAt(int idx) {
		if(idx >= count) return Double.MAX_VALUE;
		// minAt pins to activeRow, while maxAt pins to fixedRow.
		if(activeRow >= 0) return Double.isNaN(rows[activeRow][idx]) ? Double.MAX_VALUE : rows[activeRow][idx];
		double min = Double.MAX_VALUE;
		for(int i = 0; i < rows.length;i++) {
			if(!Double.isNaN(rows[i][idx])) min = Math.min(min,rows[i][idx]);
		}
		return min;
	}

	/**
	 * Returns the internal array itself, so changes made through it are seen by this buffer.
	 */
	public synchronized double[][] getRows() {
        return rows;
    }

    public synchronized void restore(int count, double[][] rows) {
        this.setRows(rows);
		// setRows derives count from the first row's length; it is then overwritten, so a restored
		// count may be below the row length.
		this.count = count;
    }

    public synchronized void setRows(double[]... rows) {
        int l = rows.length;
        this.rows = new double[l][];
        int i = 0;
        for(double[] row: rows) {
            this.rows[i++] = row;
        }
		// With a zero-length rows argument, rows[0] throws ArrayIndexOutOfBoundsException. With
		// more than one row, fixedRow and activeRow keep their old values.
		double[] firstRow = rows[0];
		count = firstRow == null ? 0 : firstRow.length;
		if(l == 1) {
			fixedRow = 0;
			activeRow = 0;
		}
    }

	public synchronized void setColumn(int col,double ... values) {
		int i = 0;
		for(double[] row : rows) {
			row[col] = values[i++];
		}

	}

	public synchronized void setFixedRow(int fixedRow) {
		this.fixedRow = fixedRow;
	}

	public synchronized void replaceLast(final double ... values) {
		// Overwrites the newest column when one exists; an empty buffer gets its first column
		// appended instead.
		if(count > 0) {
			setColumn(count - 1,values);
		} else {
			appendRow(values);
		}
	}

	public synchronized void setActiveRow(int activeRow) {
		this.activeRow = activeRow;
	}

	public synchronized int getCount() {
		return count;
	}
}
