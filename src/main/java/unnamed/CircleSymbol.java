/*
 * A circle marker that writes itself as one XML sym element, with type, size, visibility, stroke,
 * fill and an optional name attribute.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class CircleSymbol extends CircleMarker implements XmlWritable {

    public CircleSymbol(int fillColor, int strokeColor, float radius, String label) {
        super(fillColor, strokeColor, radius, label);
    }

    /**
     * When irm is non-null, its code replaces the fill colour and its message replaces the label.
     * The nam attribute is written only if the resulting text is not blank. The radius is written
     * as both w and h.
     */
    @Override
    public final void writeXml(SymbolRef irm, XmlSerializer serializer) throws IOException {

        final String strokeHex = ArgbColorUtils.toHex(getStrokeColor());
        final String radius = Float.toString(getRadius());

        serializer.startTag("", "sym");

        serializer.attribute("", "tp", "circle");
        serializer.attribute("", "ft", "color");

        serializer.attribute("", "w", radius);
        serializer.attribute("", "h", radius);
        serializer.attribute("", "vis", Boolean.toString(true));

        serializer.attribute("", "stk", strokeHex);


        String fillHex = ArgbColorUtils.toHex(getFillColor());
        String message = getLabel();

        if (irm != null) {
            fillHex = ArgbColorUtils.toHex(irm.getCode());
            message = irm.getMessage();
        }

        serializer.attribute("", "cfl", fillHex);

        // optional stuff


        if (!StringUtils3.isBlank(message)) {
            serializer.attribute("", "nam", message);
        }


        serializer.endTag("", "sym");
    }

    /**
     * The marker is itself the symbol, so it returns this.
     */
    @Override
    public final MarkerBase getSymbol() {
        return this;
    }
}
