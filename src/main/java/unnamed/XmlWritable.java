package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * A model object that can write itself as XML.
 */

public interface XmlWritable {

    /**
     * @return the symbol of this object.
     */
    MarkerBase getSymbol();

    /**
     * Writes to the given serializer; I/O errors reach the caller.
     */
    void writeXml(SymbolRef provider, XmlSerializer serializer) throws IOException;

}
