/*
 * Reads trading settings XML into a ParameterBag: three boolean attributes of the root element,
 * plus one OrderSettings per instr child, keyed by its symbol attribute. parse creates the pull
 * parser and closes the stream even on failure. readRoot, readInstrument and readOrderInfo each
 * require the parser to be on their start tag and consume through the matching end tag. They use
 * skipSubtree to pass over elements they do not handle.
 */
package unnamed;

import android.util.Xml;

import com.veldefen.utils.Pair;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TradingSettingsParser {

	public static final String namespace = null;

	/**
	 * Consumes an element and all its children, leaving the parser on the element's end tag; for
	 * <a><b/></a> the depth goes 1, 2, 1, 0. Throws IllegalStateException unless called on a start
	 * tag.
	 */
	public static void skipSubtree(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	public ParameterBag parse(final InputStream in) throws IOException,
			XmlPullParserException {
		try {
			final XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves past any prolog to the first start tag, which readRoot requires to be named
			// root.
			parser.nextTag();
			return readRoot(parser);
		} finally {
			in.close();
		}
	}

	public final ParameterBag readRoot(final XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "root");
		final ParameterBag result = new ParameterBag();
		// A missing attribute, or any value other than true, parses as false.
		final boolean enabled = Boolean.parseBoolean(parser.getAttributeValue(
				namespace, "shownNotice"));
		final boolean visible = Boolean.parseBoolean(parser.getAttributeValue(
				namespace, "hedging"));
		final boolean selected = Boolean.parseBoolean(parser
				.getAttributeValue(namespace, "vwap"));

		result.setEnabled(enabled);
		result.setVisible(visible);
		result.setSelected(selected);

		// The loop ends on the root's end tag. Text is ignored, and each child either becomes an
		// instrument entry or is skipped whole.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("instr")) {
				Pair<String, OrderSettings> instr = readInstrument(parser);
				if (instr != null) {
					result.getProperties().put(instr.first, instr.second);
				}
			} else {
				skipSubtree(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, namespace, "root");
		return result;
	}

	public final OrderSettings readOrderInfo(final XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "orderInfo");

		OrderSettings params = new OrderSettings();

		// Every attribute here is required. A missing double attribute makes parseDouble throw
		// NullPointerException, while a missing or non-numeric integer makes parseInt throw
		// NumberFormatException.
		params.limitPips = Double.parseDouble(parser.getAttributeValue(
				namespace, "limitPips"));
		params.stopPips = Double.parseDouble(parser.getAttributeValue(
				namespace, "stopPips"));
		params.trailingPoints = Double.parseDouble(parser.getAttributeValue(
				namespace, "fluctuatePoints"));
		params.amount = Double.parseDouble(parser.getAttributeValue(namespace,
				"amount"));
		params.stopEnabled = Boolean.parseBoolean(parser.getAttributeValue(
				namespace, "defaultStop"));
		params.stopPipsMode = Boolean.parseBoolean(parser.getAttributeValue(
				namespace, "stopInPips"));
		params.limitEnabled = Boolean.parseBoolean(parser.getAttributeValue(
				namespace, "defaultLimit"));
		params.limitPipsMode = Boolean.parseBoolean(parser.getAttributeValue(
				namespace, "limitInPips"));
		params.trailingType = TrailingTypeCodes.fromCode(Integer.parseInt(parser
				.getAttributeValue(namespace, "trailingType")));
		params.duration = TimeInForceCodes.fromCode(Integer.parseInt(parser
				.getAttributeValue(namespace, "entryTimeInForceType")));
		params.marketDuration = TimeInForceCodes.fromCode(Integer
				.parseInt(parser.getAttributeValue(namespace,
						"marketTimeInForceType")));

		// orderInfo must be empty: the very next event has to be its end tag, or require throws.
		parser.next();

		parser.require(XmlPullParser.END_TAG, namespace, "orderInfo");

		return params;
	}

	public final Pair<String, OrderSettings> readInstrument(
			final XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "instr");
		String symbol = parser.getAttributeValue(namespace, "symbol");
		OrderSettings orderInfo = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("orderInfo")) {
				// After a number error the parser still sits on the orderInfo start tag, so
				// skipSubtree can consume it. A later orderInfo overrides an earlier one.
				try {
					orderInfo = readOrderInfo(parser);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					skipSubtree(parser);
				}
			} else {
				skipSubtree(parser);
			}
		}

		parser.require(XmlPullParser.END_TAG, namespace, "instr");

		// Null unless both a symbol and a parsed orderInfo were found.
		if (orderInfo != null && symbol != null) {
			return new Pair<String, OrderSettings>(symbol, orderInfo);
		}

		return null;
	}
}
