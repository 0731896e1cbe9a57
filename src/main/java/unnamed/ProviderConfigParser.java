package unnamed;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.veldefen.core.trading.TradingProvider;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a trading provider's own configuration document (the Base64 "properties" of the broker
 * entry, decoded) into the provider: its flags, its trade servers (with the default one) and its
 * account types.
 *
 * <pre>
 * &lt;provider supported="true" priceBook="false" workspaceId="..." brokerId="..."&gt;
 *   &lt;servers default="Live-1"&gt;&lt;server name="Live-1"/&gt;&lt;server name="Live-2"/&gt;&lt;/servers&gt;
 *   &lt;subtype id="..." name="..." displayName="..." minVersion="..." description="..." helpUrl="..." url="..."/&gt;
 * &lt;/provider&gt;
 * </pre>
 * Attributes and elements that are absent leave the provider's values as they are.
 */
public class ProviderConfigParser {

    public final TradingProvider provider;
    public final List<String> servers = new ArrayList<String>();

    public ProviderConfigParser(TradingProvider provider) {
        this.provider = provider;
    }

    public void parse(String xml) throws SAXException {
        RootElement root = new RootElement("provider");
        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String supported = attrs.getValue("supported");
                if (supported != null) {
                    provider.setSupported(Boolean.valueOf(supported));
                }
                String priceBook = attrs.getValue("priceBook");
                if (priceBook != null) {
                    provider.setPriceBookEnabled(Boolean.parseBoolean(priceBook));
                }
                String workspaceId = attrs.getValue("workspaceId");
                if (workspaceId != null) {
                    provider.setWorkspaceId(workspaceId);
                }
                // the broker's (and, on each subtype, the account type's) numeric id for the trading-intent statistics
                String brokerId = attrs.getValue("brokerId");
                if (brokerId != null) {
                    provider.setBrokerId(brokerId);
                }
            }
        });

        Element serverList = root.getChild("servers");
        serverList.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String defaultServer = attrs.getValue("default");
                if (defaultServer != null) {
                    provider.setApiEndpoint(defaultServer);
                }
            }
        });
        serverList.getChild("server").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                if (name != null) {
                    servers.add(name);
                }
            }
        });
        serverList.setEndElementListener(() -> {
            if (!servers.isEmpty()) {
                provider.setTags(servers.toArray(new String[0]));
            }
        });

        root.getChild("subtype").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                provider.addSubtype(attrs.getValue("name"), attrs.getValue("displayName"), attrs.getValue("minVersion"),
                        attrs.getValue("description"), attrs.getValue("helpUrl"), attrs.getValue("url"));
                ((AccountCallback) provider.getSubtypes().get(provider.getSubtypes().size() - 1)).id = attrs.getValue("id");
            }
        });

        Xml.parse(xml, root.getContentHandler());
    }
}
