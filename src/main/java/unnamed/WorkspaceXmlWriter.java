/*
 * Serializes a workspace to a standalone UTF-8 XML string. The config root holds an optional
 * update element and a quotes element with one quote per instrument. Main entries are written with
 * visible="true" and side entries with visible="false", and each quote's text is the instrument's
 * full key. workspaceToXml takes the header and both lists from a Workspace.
 */
package unnamed;

import android.util.Xml;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a workspace configuration as XML.
 */
public abstract class WorkspaceXmlWriter {
	/**
	 * A null basicWorkspace omits the update element. Both Iterables are cast unchecked, so each
	 * element must be a WorkspaceInstrument.
	 */
	public static String toXml(WorkspaceDTO basicWorkspace, Iterable mainEntries, Iterable sideEntries) throws IOException {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", Boolean.TRUE);
		serializer.startTag("", "config");
		if (basicWorkspace != null) {
			serializer.startTag("", "update");
			// -1 marks an unset time; otherwise the value is divided by 1000 with truncation, so
			// 12345 is written as 12.
			if (basicWorkspace.getUpdatedAt() != -1L)
				serializer.attribute("", "lastUpdate", String.valueOf(basicWorkspace.getUpdatedAt()/1000));
			// A level of 0 is omitted.
			if (basicWorkspace.getLevel() != 0)
				serializer.attribute("", "noOfCfgQuotes", String.valueOf(basicWorkspace.getLevel()));
			serializer.endTag("", "update");
		}
		serializer.startTag("", "quotes");

		for (WorkspaceInstrument entry : (Iterable<WorkspaceInstrument>) mainEntries) {
			serializer.startTag("", "quote");
			if (!StringUtils3.isBlank(entry.getName())) {
				serializer.attribute("", "name", entry.getName());
			}
			if (!StringUtils3.isBlank(entry.getDescription())) {
				serializer.attribute("", "groupName", entry.getDescription());
			}
			// Written for every quote, unlike the optional attributes around them.
			serializer.attribute("", "decimals", String.valueOf(entry.getAllDecimals()));
			serializer.attribute("", "type", String.valueOf(entry.getInstrumentType()));
			serializer.attribute("", "visible", "true");
			String fields = entry.serializeAttributes();
			if (fields != null) {
				serializer.attribute("", "fields", fields);
			}
			if (entry.getSource() != null) {
				serializer.attribute("", "ord", entry.getSource());
			}
			if (entry.getDelay() != -1) {
				serializer.attribute("", "delay", String.valueOf(entry.getDelay()));
			}
			if (entry.getDisplayName() != null) {
				serializer.attribute("", "mktCode", entry.getDisplayName());
			}

			// Main entries take the trading account from the InstrumentKey; side entries use their
			// own account id and username.
			InstrumentKey key = entry.getTradingAccountKey();
			if (key != null) {
				serializer.attribute("", "tradingUsername", key.getUsername());
				serializer.attribute("", "tradingProviderId", key.getProviderId());
			}
			// A negative pip decimal count is omitted.
			if (entry.getPipDecimals() >= 0) {
				serializer.attribute("", "pipDecimals", String.valueOf(entry.getPipDecimals()));
			}
			serializer.text(entry.getFullKey());
			serializer.endTag("", "quote");
		}


		for (WorkspaceInstrument entry : (Iterable<WorkspaceInstrument>) sideEntries) {
			serializer.startTag("", "quote");
			if (!StringUtils3.isBlank(entry.getName())) {
				serializer.attribute("", "name", entry.getName());
			}
			if (!StringUtils3.isBlank(entry.getDescription())) {
				serializer.attribute("", "groupName", entry.getDescription());
			}
			serializer.attribute("", "decimals", String.valueOf(entry.getAllDecimals()));
			serializer.attribute("", "type", String.valueOf(entry.getInstrumentType()));
			serializer.attribute("", "visible", "false");
			String fields = entry.serializeAttributes();
			if (fields != null) {
				serializer.attribute("", "fields", fields);
			}
			if (entry.getSource() != null) {
				serializer.attribute("", "ord", entry.getSource());
			}
			if (entry.getDelay() != -1) {
				serializer.attribute("", "delay", String.valueOf(entry.getDelay()));
			}
			if (entry.getDisplayName() != null) {
				serializer.attribute("", "mktCode", entry.getDisplayName());
			}
			// Written only when both values are present.
			if (entry.getAccountId() != null && entry.getUsername() != null) {
				serializer.attribute("", "tradingUsername", entry.getUsername());
				serializer.attribute("", "tradingProviderId", entry.getAccountId());
			}
			if (entry.getPipDecimals() >= 0) {
				serializer.attribute("", "pipDecimals", String.valueOf(entry.getPipDecimals()));
			}
			serializer.text(entry.getFullKey());
			serializer.endTag("", "quote");
		}


		serializer.endTag("", "quotes");
		// Tags are closed in reverse order of opening before the document ends.
		serializer.endTag("", "config");
		serializer.endDocument();
		return writer.toString();
	}

	public static String workspaceToXml(Workspace workspace) throws IOException {
		WorkspaceCollection entries = workspace.getEntries();

		// Main and secondary lists become visible and hidden quotes.
		return toXml(workspace.getBasicWorkspace(), entries.getMainList(), entries.getSecondaryList());
	}
}
