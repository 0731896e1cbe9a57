package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a category tree back in the form CategoryXmlReader reads: the root and each "category"
 * carry node (code), name (description) and desc (title); each item is a "video" with node, name
 * (title), desc (description), yt (symbol), vimeo (currency), href (name) and thumbnail (exchange).
 * Absent values are left out.
 */
public class TreeSerializer {
    public final TreeNode root;

    public TreeSerializer(TreeNode root) {
        this.root = root;
    }

    public String write() throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter xml = new StringWriter();
        serializer.setOutput(xml);
        serializer.startDocument("UTF-8", Boolean.TRUE);
        writeNode(serializer, "categories", root);
        serializer.endDocument();
        return xml.toString();
    }

    public final void writeNode(XmlSerializer serializer, String tag, TreeNode node) throws IOException {
        serializer.startTag("", tag);
        attribute(serializer, "node", node.getCode());
        attribute(serializer, "name", node.getDescription());
        attribute(serializer, "desc", node.getTitle());
        for (Object child : node.getChildren()) {
            writeNode(serializer, "category", (TreeNode) child);
        }
        for (Object item : node.getItems()) {
            TutorialVideo video = (TutorialVideo) item;
            serializer.startTag("", "video");
            attribute(serializer, "node", video.getCode());
            attribute(serializer, "name", video.getTitle());
            attribute(serializer, "desc", video.getDescription());
            attribute(serializer, "yt", video.getSymbol());
            attribute(serializer, "vimeo", video.getCurrency());
            attribute(serializer, "href", video.getName());
            attribute(serializer, "thumbnail", video.getExchange());
            serializer.endTag("", "video");
        }
        serializer.endTag("", tag);
    }

    public static void attribute(XmlSerializer serializer, String name, String value) throws IOException {
        if (value != null) {
            serializer.attribute("", name, value);
        }
    }
}
