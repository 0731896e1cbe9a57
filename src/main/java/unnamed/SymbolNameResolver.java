package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The field texts of one streamed quote, kept by field id. Price messages from the quote server
 * carry server codes; the field mapping turns them into the app's field ids. Fields the stream has
 * not sent yet read from the instrument's static attributes, and otherwise "N/A".
 */
public class SymbolNameResolver implements ItemLookup {

    public final Map attributes;
    public final ShortMapping fieldMapper;
    public final Map<Short, String> names = new HashMap<Short, String>();

    public SymbolNameResolver(Map attributes, ShortMapping fieldMapper) {
        this.attributes = attributes;
        this.fieldMapper = fieldMapper;
    }

    /**
     * Takes the message's fields and returns the ones that changed, formatted for display, by field
     * id. A full message (snapshot) returns all its fields.
     */
    public synchronized Map loadNames(ShortCodeMessage message, boolean full, int decimals, DateFormatter formatter) {
        Map<Short, String> updates = new HashMap<Short, String>();
        for (short code : message.getCodes()) {
            short id = fieldMapper.mapReverse(code);
            String value = message.getName(code);
            String old = names.put(id, value);
            if (full || !value.equals(old)) {
                updates.put(id, QuoteFieldFormatting.formatText(id, value, decimals, formatter));
            }
        }
        return updates;
    }

    @Override
    public synchronized void register(short id, String name) {
        names.put(id, name);
    }

    @Override
    public synchronized String nameOf(short id) {
        String name = names.get(id);
        if (name == null && attributes != null) {
            name = (String) attributes.get(Short.valueOf(id));
        }
        return name;
    }

    @Override
    public String labelOf(short id) {
        String name = nameOf(id);
        return name == null ? "N/A" : name;
    }
}
