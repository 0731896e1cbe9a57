/*
 * Looks up cached bytes by key and parses them as XML into an InstrumentGroup through
 * PortfolioXmlReader.
 */
package unnamed;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDocumentLoader {
    public String tag;
    public StudyEngine fileCache;
    public Executor executor;
    
    
    public XmlDocumentLoader(StudyEngine fileCache, String tag, Executor taskExecutor) {
        this.fileCache = fileCache;
        this.tag = tag;
        this.executor = taskExecutor;
    }
    
    public InstrumentGroup parseDocument(String key) throws IOException, XmlPullParserException {
        ByteArrayInputStream stream = null;
        byte[] content = this.fileCache.getBytesFor(key);
        // An empty byte array means there is no document, so null is returned without parsing.
        if (content != null && content.length == 0) {
            return null;
        }
        try {
            XmlPullParser createPullParser = Xml.newPullParser();
            createPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            stream = new ByteArrayInputStream(content);
            // A null encoding lets the parser detect the encoding from the document itself.
            createPullParser.setInput(stream, null);
            // Moves to the root start tag, past the prolog, so the reader begins at the root
            // element.
            createPullParser.nextTag();
            return new PortfolioXmlReader().readPortfolio(createPullParser);
        } finally {
            // The finally block closes the stream even when parsing throws.
            if (stream != null) {
                stream.close();
            }
        }
    }
}
