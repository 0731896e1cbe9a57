/*
 * Serializes a ParameterBag into an XML string with Android's XmlSerializer. toXmlString calls
 * writeRoot, which writes a root element with three boolean attributes and one instr child per
 * property entry. writeOrderInfo nests an orderInfo element that holds that entry's settings as
 * attributes, and all tags use a null namespace.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class TradingXmlWriter {
    public static final String NAMESPACE = null;

    public String toXmlString(ParameterBag state, boolean prettyPrint) throws IOException {
        XmlSerializer svr = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        svr.setOutput(writer);
        // The flag only decides whether a UTF-8 XML declaration is written and whether endDocument
        // closes the output; no indentation is turned on.
        if (prettyPrint) {
            svr.startDocument("UTF-8", false);
        }
        writeRoot(state, svr);
        if (prettyPrint) {
            svr.endDocument();
        } else {
            // Flushing pushes buffered output into the StringWriter before it is read.
            svr.flush();
        }
        return writer.toString();
    }

    public final void writeOrderInfo(OrderSettings orderInfo, XmlSerializer svr) throws IOException {
        svr.startTag(NAMESPACE, "orderInfo");

        // XmlSerializer requires attributes right after startTag, before any child content.
        // Several names differ from the fields, such as fluctuatePoints for trailingPoints and
        // defaultStop for stopEnabled.
        svr.attribute(NAMESPACE, "limitPips", String.valueOf(orderInfo.limitPips));
        svr.attribute(NAMESPACE, "stopPips", String.valueOf(orderInfo.stopPips));
        svr.attribute(NAMESPACE, "fluctuatePoints", String.valueOf(orderInfo.trailingPoints));
        svr.attribute(NAMESPACE, "amount", String.valueOf(orderInfo.amount));
        svr.attribute(NAMESPACE, "defaultStop", String.valueOf(orderInfo.stopEnabled));
        svr.attribute(NAMESPACE, "stopInPips", String.valueOf(orderInfo.stopPipsMode));
        svr.attribute(NAMESPACE, "defaultLimit", String.valueOf(orderInfo.limitEnabled));
        svr.attribute(NAMESPACE, "limitInPips", String.valueOf(orderInfo.limitPipsMode));
        // The trailing type and both durations are written as the codes TrailingTypeCodes and
        // TimeInForceCodes return.
        svr.attribute(NAMESPACE, "trailingType", String.valueOf(TrailingTypeCodes.toCode(orderInfo.trailingType)));
        svr.attribute(NAMESPACE, "entryTimeInForceType", String.valueOf(TimeInForceCodes.toCode(orderInfo.duration)));
        svr.attribute(NAMESPACE, "marketTimeInForceType", String.valueOf(TimeInForceCodes.toCode(orderInfo.marketDuration)));

        svr.endTag(NAMESPACE, "orderInfo");
    }

    public final void writeRoot(ParameterBag state, XmlSerializer svr) throws IOException {
        svr.startTag(NAMESPACE, "root");

        // The attribute names do not follow the getters: isEnabled feeds shownNotice, isVisible
        // feeds hedging and isSelected feeds vwap.
        svr.attribute(NAMESPACE, "shownNotice", String.valueOf(state.isEnabled()));
        svr.attribute(NAMESPACE, "hedging", String.valueOf(state.isVisible()));
        svr.attribute(NAMESPACE, "vwap", String.valueOf(state.isSelected()));

        // Each key must be a String and each value an OrderSettings, or the casts fail. Entries
        // follow the map's iteration order, for example <instr symbol="EUR/USD"><orderInfo
        // .../></instr>.
        for (Map.Entry entry : (Set<Map.Entry>) state.getProperties().entrySet()) {
            svr.startTag(NAMESPACE, "instr");
            svr.attribute(NAMESPACE, "symbol", (String) entry.getKey());
            writeOrderInfo((OrderSettings) entry.getValue(), svr);
            svr.endTag(NAMESPACE, "instr");
        }

        svr.endTag(NAMESPACE, "root");
    }
}
