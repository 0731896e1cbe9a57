/*
 * Builds SpannableStrings that style a price string so that a short group of digits near its end
 * is large and bold, while the characters before and after it are smaller and raised. Each price
 * method finds split indices either from the last three characters (pipDecimals -1) or from the
 * decimal separator plus pipDecimals, then sets size, bold and superscript spans on the parts.
 * formatPriceSpansSized derives its sizes from a given text size, and the other methods use the
 * static spans. styleLabel and styleHeader only bold a whole string at a fixed size. Out-of-range
 * indices are caught and logged, and the string is returned with whatever spans were set before
 * the failure.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

abstract public class PriceFormatter {

	/**
	 * Sizes are in dip because the second argument is true, and the same instances are set on
	 * every string these methods return.
	 */
	static public AbsoluteSizeSpan largeIntegerSpan = new AbsoluteSizeSpan(17, true);
	static public AbsoluteSizeSpan smallFractionSpan = new AbsoluteSizeSpan(12, true);
	static public AbsoluteSizeSpan tinySpan = new AbsoluteSizeSpan(9, true);
	static public AbsoluteSizeSpan priceIntegerSpan = new AbsoluteSizeSpan(22, true);
	static public AbsoluteSizeSpan mediumSpan = new AbsoluteSizeSpan(16, true);
	static public AbsoluteSizeSpan smallDecimalSpan = new AbsoluteSizeSpan(12, true);
	static public AbsoluteSizeSpan hugeSpan = new AbsoluteSizeSpan(34, true);
	static public AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(22, true);
	static public AbsoluteSizeSpan labelSpan = new AbsoluteSizeSpan(14, true);
	static public StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
	/**
	 * These are three separate objects so that two can sit on the same final character and each
	 * raise it; setting one instance twice on a Spannable would only move it.
	 */
	static public SuperscriptSpan leadingSuperscriptSpan = new SuperscriptSpan();
	static public SuperscriptSpan trailingSuperscriptSpan = new SuperscriptSpan();
	static public SuperscriptSpan endSuperscriptSpan = new SuperscriptSpan();
	
	/**
	 * Bolds the whole text with a new StyleSpan per call and sizes it at 14dip through the shared
	 * labelSpan.
	 */
	static public SpannableString styleLabel(CharSequence s) {
		SpannableString sbs = SpannableString.valueOf(s);
		int length = s.length();
		sbs.setSpan(new StyleSpan(Typeface.BOLD), 0, length, 0);
		sbs.setSpan(labelSpan, 0, length, 0);
		return sbs;
	}
	
	/**
	 * Same as styleLabel but at 22dip through bigSpan.
	 */
	static public SpannableString styleHeader(CharSequence s) {
		SpannableString sbs = SpannableString.valueOf(s);
		int length = s.length();
		sbs.setSpan(new StyleSpan(Typeface.BOLD), 0, length, 0);
		sbs.setSpan(bigSpan, 0, length, 0);
		return sbs;
	}

	/**
	 * Splits the text into a raised 16dip prefix, a bold 22dip group and a raised tail, and
	 * returns the unstyled text when it is shorter than three characters.
	 */
	static public SpannableString formatPriceSpans(String price, int pipDecimals) {
		SpannableString sbs = SpannableString.valueOf(price);
		try {
			int length = price.length();
			if (length < 3) {
				return sbs;
			}
			else {
				// With -1 the separator is ignored. For "1.23456" (length 7), "1.23" is the
				// prefix, "45" is large, "456" is bold and the last "6" is raised twice at 12dip.
				if (pipDecimals == -1) {
					sbs.setSpan(leadingSuperscriptSpan, 0, length - 3, 0);
					sbs.setSpan(mediumSpan, 0, length - 3, 0); 
					sbs.setSpan(priceIntegerSpan, length - 3, length - 1, 0);
					sbs.setSpan(boldStyleSpan, length - 3, length, 0);
					sbs.setSpan(trailingSuperscriptSpan, length - 1, length, 0);
					sbs.setSpan(smallDecimalSpan, length - 1, length, 0);
					sbs.setSpan(endSuperscriptSpan, length - 1, length, 0);
				}
				else {
					// A dot is tried before a comma; with neither, the separator is taken to sit
					// just past the end, so every character counts as integer digits.
					int comma = price.indexOf(".");
					if (comma == -1) comma = price.indexOf(",");
					if (comma == -1) comma = price.length();
					// For pipDecimals 2 or more, center is the index of decimal pipDecimals-1 and
					// the big group is that digit and the next one. For example, "1.23456" with 4
					// gives center 4 and end 6 (big "45", tail "6"). With 1, center is the last
					// integer digit and end takes in the separator and first decimal: "123.4"
					// gives center 2 and end 5 ("3.4"). With 0 and "1234", the last two digits are
					// big.
					int center = comma + pipDecimals - 2;
					if (pipDecimals >= 2) center++;
					int end;
					if (pipDecimals == 1) {
						end = center + 3;
					}
					else {
						end = center + 2;
					}
					sbs.setSpan(leadingSuperscriptSpan, 0, center, 0);
					sbs.setSpan(mediumSpan, 0, center, 0); 
					sbs.setSpan(priceIntegerSpan, center, end, 0);
					sbs.setSpan(boldStyleSpan, center, end, 0);
					// The tail exists only when digits remain after the big group; then it gets
					// one superscript and the fixed 17dip span.
					if (end != length) {
						sbs.setSpan(trailingSuperscriptSpan, end, length, 0);
						sbs.setSpan(largeIntegerSpan, end, length, 0);
					}
				}
			}
		}
		catch (Exception e) {
			System.err.println("Wrong decimals: price: " + price + ", pipDecimls: " + pipDecimals);
		}
		return sbs;
	}
	
	static public SpannableString formatPriceSpansSized(String price, int pipDecimals, int textSize) {
		SpannableString sbs = SpannableString.valueOf(price);
		try {
			int length = price.length();
			if (length < 3) {
				return sbs;
			}
			else {
				// For textSize 12: the big group is 12 + 12/1.5 = 20, truncated to an int, the
				// prefix stays 12, and the -1 last character is 12 - 12/3 = 8 with integer
				// division.
				int integerSize = (int)((double)textSize + ((double)textSize / 1.5));
				AbsoluteSizeSpan priceIntegerSpan2 = new AbsoluteSizeSpan(integerSize, true);
				int mediumTextSize = textSize;
				AbsoluteSizeSpan mediumSpan2 = new AbsoluteSizeSpan(mediumTextSize, true);
				int smallTextSize = textSize - (textSize / 3);
				AbsoluteSizeSpan smallDecimalSpan2 = new AbsoluteSizeSpan(smallTextSize, true);
				if (pipDecimals == -1) {
					sbs.setSpan(leadingSuperscriptSpan, 0, length - 3, 0);
					sbs.setSpan(mediumSpan2, 0, length - 3, 0); 
					sbs.setSpan(priceIntegerSpan2, length - 3, length - 1, 0);
					sbs.setSpan(boldStyleSpan, length - 3, length, 0);
					sbs.setSpan(trailingSuperscriptSpan, length - 1, length, 0);
					sbs.setSpan(smallDecimalSpan2, length - 1, length, 0);
					sbs.setSpan(endSuperscriptSpan, length - 1, length, 0);
				}
				else {
					int comma = price.indexOf(".");
					if (comma == -1) comma = price.indexOf(",");
					if (comma == -1) comma = price.length();
					int center = comma + pipDecimals - 2;
					if (pipDecimals >= 2) center++;
					int end;
					if (pipDecimals == 1) {
						end = center + 3;
					}
					else {
						end = center + 2;
					}
					sbs.setSpan(leadingSuperscriptSpan, 0, center, 0);
					sbs.setSpan(mediumSpan2, 0, center, 0); 
					sbs.setSpan(priceIntegerSpan2, center, end, 0);
					sbs.setSpan(boldStyleSpan, center, end, 0);
					// The tail here keeps the static 17dip span rather than a size derived from
					// textSize.
					if (end != length) {
						sbs.setSpan(trailingSuperscriptSpan, end, length, 0);
						sbs.setSpan(largeIntegerSpan, end, length, 0);
					}
				}
			}
		}
		catch (Exception e) {
			System.err.println("Wrong decimals: price: " + price + ", pipDecimls: " + pipDecimals);
		}
		return sbs;
	}
	
	/**
	 * Stacks separate SuperscriptSpans instead of reusing the shared ones, so each part is raised
	 * a different number of times. With -1, the prefix carries three, the middle two characters
	 * one and the last character four, counting the span over the whole string. Sizes are prefix
	 * 22, middle 34 and last 14dip, and the bold spans together cover the whole text.
	 */
	static public SpannableString formatPriceSuperscript(String price, int pipDecimals) {
		SpannableString sbs = SpannableString.valueOf(price);
		try {
			int length = price.length();
			if (length < 3) {
				return sbs;
			}
			else {
				if (pipDecimals == -1) {
					sbs.setSpan(new SuperscriptSpan(), 0, length - 3, 0);
					sbs.setSpan(new SuperscriptSpan(), 0, length - 3, 0); 
					sbs.setSpan(new SuperscriptSpan(), length - 1, length, 0);
					sbs.setSpan(new SuperscriptSpan(), length - 1, length, 0);
					sbs.setSpan(new SuperscriptSpan(), length - 1, length, 0);
					sbs.setSpan(new SuperscriptSpan(), 0, length, 0);
					sbs.setSpan(hugeSpan, length - 3, length - 1, 0);
					sbs.setSpan(new StyleSpan(Typeface.BOLD), length - 3, length, 0);
					sbs.setSpan(bigSpan, 0, length - 3, 0); 
					sbs.setSpan(new StyleSpan(Typeface.BOLD), 0, length - 3, 0);
					sbs.setSpan(labelSpan, length - 1, length, 0);
				}
				else {
					int comma = price.indexOf(".");
					if (comma == -1) comma = price.indexOf(",");
					if (comma == -1) comma = price.length();
					// The indices follow the same rule as formatPriceSpans. The prefix gets three
					// superscripts, the big group one and the tail four, and bold again covers
					// everything from 0 to length.
					int center = comma + pipDecimals - 2;
					if (pipDecimals >= 2) center++;
					int end;
					if (pipDecimals == 1) {
						end = center + 3;
					}
					else {
						end = center + 2;
					}
					sbs.setSpan(new SuperscriptSpan(), 0, center, 0);
					sbs.setSpan(new SuperscriptSpan(), 0, center, 0); 
					sbs.setSpan(new SuperscriptSpan(), end, length, 0);
					sbs.setSpan(new SuperscriptSpan(), end, length, 0);
					sbs.setSpan(new SuperscriptSpan(), end, length, 0);
					sbs.setSpan(new SuperscriptSpan(), 0, length, 0);
					sbs.setSpan(hugeSpan, center, end, 0);
					sbs.setSpan(new StyleSpan(Typeface.BOLD), center, length, 0);
					sbs.setSpan(bigSpan, 0, center, 0); 
					sbs.setSpan(new StyleSpan(Typeface.BOLD), 0, center, 0);
					sbs.setSpan(labelSpan, end, length, 0);
				}
			}
		}
		catch (Exception e) {
			System.err.println("Wrong decimals: price: " + price + ", pipDecimls: " + pipDecimals);
		}
		return sbs;
	}
	
	/**
	 * Same split as formatPriceSpans with smaller sizes: prefix 12, big group 17 and tail 9dip.
	 * Here the tail in the separator branch is also raised twice.
	 */
	static public SpannableString formatPriceSmall(String price, int pipDecimals) {
		SpannableString sbs = SpannableString.valueOf(price);
		try {
			int length = price.length();
			if (length < 3) {
				return sbs;
			}
			else {
				if (pipDecimals == -1) {
					sbs.setSpan(leadingSuperscriptSpan, 0, length - 3, 0);
					sbs.setSpan(smallFractionSpan, 0, length - 3, 0); 
					sbs.setSpan(largeIntegerSpan, length - 3, length - 1, 0);
					sbs.setSpan(boldStyleSpan, length - 3, length, 0);
					sbs.setSpan(trailingSuperscriptSpan, length - 1, length, 0);
					sbs.setSpan(tinySpan, length - 1, length, 0);
					sbs.setSpan(endSuperscriptSpan, length - 1, length, 0);
				}
				else {
					int comma = price.indexOf(".");
					if (comma == -1) comma = price.indexOf(",");
					if (comma == -1) comma = price.length();
					int center = comma + pipDecimals - 2;
					if (pipDecimals >= 2) center++;
					int end;
					if (pipDecimals == 1) {
						end = center + 3;
					}
					else {
						end = center + 2;
					}
					sbs.setSpan(leadingSuperscriptSpan, 0, center, 0);
					sbs.setSpan(smallFractionSpan, 0, center, 0); 
					sbs.setSpan(largeIntegerSpan, center, end, 0);
					sbs.setSpan(boldStyleSpan, center, end, 0);
					if (end != length) {
						sbs.setSpan(trailingSuperscriptSpan, end, length, 0);
						sbs.setSpan(tinySpan, end, length, 0);
						sbs.setSpan(endSuperscriptSpan, end, length, 0);
					}
				}
			}
		}
		catch (Exception e) {
			System.err.println("Wrong decimals: price: " + price + ", pipDecimls: " + pipDecimals);
		}
		return sbs;
	}
}
