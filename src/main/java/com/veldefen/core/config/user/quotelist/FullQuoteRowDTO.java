/*
 * A serializable quote row whose column layout is parsed from '|'-separated text. parseColumns
 * turns each part into a Column holding the numbers found in it, a format with each number written
 * as "$n s", an optional name and an alternative-field map. The row's font size is copied into
 * each column when it is built, so setFontSize must run before parseColumns. Equality uses the
 * flags, name, columns and original text, but not the font size or row height.
 */
package com.veldefen.core.config.user.quotelist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullQuoteRowDTO implements Serializable {
	/**
	 * One Column per '|'-separated part of the text last given to parseColumns.
	 */
	private Column[] columns;
	private boolean separator;
	private String name;
	private int rowHeight;
	/**
	 * The raw text passed to parseColumns; equals and hashCode read it, so they expect
	 * parseColumns to have run.
	 */
	private String originalColumns;
	
	/**
	 * Equality and hash code cover the format, name, fields and alternative map, but not the font
	 * size.
	 */
	public static class Column implements Serializable {
		private String format;
		private String name;
		private String[] fields;
		private Map<String, String[]> alternativeFieldsMap;
		private int fontSize;

		public Column(String[] fields, String format, String name, Map alternativeFieldsMap, int fontSize) {
			this.format = format;
			this.name = name;
			this.fields = fields;
			this.alternativeFieldsMap = alternativeFieldsMap;
			this.fontSize = fontSize;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Column)) return false;

			Column other = (Column) obj;
			if (!format.equals(other.format)) return false;

			if (name != null ? !name.equals(other.name) : other.name != null) return false;

			if (!Arrays.equals(fields, other.fields)) {
				return false;
			}

			if (alternativeFieldsMap != null ? !alternativeFieldsMap.equals(other.alternativeFieldsMap) : other.alternativeFieldsMap != null) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = format.hashCode();
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + Arrays.hashCode(fields);
			result = 31 * result + (alternativeFieldsMap != null ? alternativeFieldsMap.hashCode() : 0);
			return result;
		}

		public String[] getAlternativeFields(String key) {
			return alternativeFieldsMap == null ? null : alternativeFieldsMap.get(key);
		}

		public String[] getFields() {
			return fields;
		}

		public int getFontSize() {
			return fontSize;
		}

		public String getFormat() {
			return format;
		}

		public String getName() {
			return name;
		}

	}

	private int fontSize;
	/**
	 * -1 is the value until setAlign is called.
	 */
	private int align = -1;
	private boolean padOnly = false;
	
	public int getAlign() {
		return align;
	}

	public FullQuoteRowDTO.Column[] getColumns() {
		return columns;
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getOriginalColumns() {
		return originalColumns;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof FullQuoteRowDTO)) return false;

		FullQuoteRowDTO other = (FullQuoteRowDTO) obj;

		if (padOnly != other.padOnly) return false;

		if (align != other.align) return false;

		if (separator != other.separator) return false;

		if (name != null ? !name.equals(other.name) : other.name != null) return false;

		if (!Arrays.equals(columns, other.columns)) return false;

		return originalColumns.equals(other.originalColumns);
	}

	public String getName() {
		return name;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	@Override
	public int hashCode() {
		int hashcode = 0;
		hashcode = 31 * hashcode + (padOnly ? 1 : 0);
		hashcode = 31 * hashcode + (name == null ? 0 : name.hashCode());
		hashcode = 31 * hashcode + align;
		hashcode = 31 * hashcode + Arrays.hashCode(columns);
		hashcode = 31 * hashcode + (separator ? 1 : 0);
		hashcode = 31 * hashcode + originalColumns.hashCode();
		return hashcode;
	}

	public boolean isPadOnly() {
		return padOnly;
	}

	public boolean isSeparator() {
		return separator;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	/**
	 * Example: columns "12;34 x 5|7" with props "Bid|Ask" gives two columns: fields [12,34,5],
	 * format "$12s x $5s", name "Bid", alternatives {12:[34]}; then fields [7], format "$7s", name
	 * "Ask", no alternatives.
	 */
	public void parseColumns(String columns, String props) {
		this.originalColumns = columns;
		// The props text is kept as the row name and also split into per-column names.
		this.name = props;
		String[] tmpNames = null;
		if (name != null) {
			tmpNames = name.split("\\|");
		}
		String[] tmpColumns = columns.split("\\|");
		this.columns = new FullQuoteRowDTO.Column[tmpColumns.length];

		for (int i = 0; i < tmpColumns.length; i++) {
			Map<String, String[]> altFieldsMap = new HashMap<String, String[]>();
			String tmpFormat = tmpColumns[i];
			// Each "a;b" pair marks b as an alternative for field a; the pair shrinks to a in the
			// format, so "12;34 x 5" becomes "12 x 5".
			Matcher altFieldMatcher = Pattern.compile("\\d+;\\d+").matcher(tmpFormat);
			while (altFieldMatcher.find()) {
				String tmpGroup = altFieldMatcher.group();
				String[] altFields = tmpGroup.split(";");
				tmpFormat = tmpFormat.replace(tmpGroup, altFields[0]);
				// The pattern matches exactly two numbers, so each entry holds a single
				// alternative.
				altFieldsMap.put(altFields[0], Arrays.copyOfRange(altFields, 1, altFields.length));
			}

			// Scans the unedited part, so alternative numbers are included in the fields too:
			// "12;34 x 5" gives 12, 34, 5.
			Matcher fieldsMatcher = Pattern.compile("\\d+").matcher(tmpColumns[i]);
			List<String> fieldList = new ArrayList<String>();
			while (fieldsMatcher.find()) {
				fieldList.add(fieldsMatcher.group());
			}

			// Parts beyond the number of names get a null name.
			String tmpProps = tmpNames != null ? (i < tmpNames.length ? tmpNames[i] : null) : null;

			fieldsMatcher = Pattern.compile("\\d+").matcher(tmpFormat);
			StringBuffer formatBuffer = new StringBuffer();
			while (fieldsMatcher.find()) {
				String fieldStr = fieldsMatcher.group();
				// Each number n becomes "$n s" without the space; for example "12 x 5" becomes
				// "$12s x $5s". The backslash keeps '$' literal in the replacement.
				fieldsMatcher.appendReplacement(formatBuffer, "\\$" + fieldStr + "s");
			}
			fieldsMatcher.appendTail(formatBuffer);
			tmpFormat = formatBuffer.toString();
			// An empty field list or map is stored as null, not as an empty value.
			Column column = new FullQuoteRowDTO.Column(
					fieldList.isEmpty() ? null : fieldList.toArray(new String[]{}),
					tmpFormat,
					tmpProps,
					altFieldsMap.isEmpty() ? null : altFieldsMap,
					fontSize);

			this.columns[i] = column;
		}
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setPadOnly(boolean padOnly) {
		this.padOnly = padOnly;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}
}
